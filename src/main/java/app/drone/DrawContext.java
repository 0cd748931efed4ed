/*
 * Renders one map tile into a bitmap. render reloads the render theme when it changes, rescales
 * strokes and text for the tile's zoom and scale, fetches the tile's data and hands each node,
 * area and default-world patch to the theme renderer. The loaders set shared per-element state
 * (layers, origin, points, geometry), and the Renderer callbacks read that state to add layer
 * paints, arrows, icons and labels to per-instance lists. After the lists are drawn in a fixed
 * order, clearLayers empties them for the next tile, so one instance renders one tile at a time.
 */
package app.drone;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DrawContext implements Renderer {
    private static final Logger LOG = Logger.getLogger(DrawContext.class.getName());

    /**
     * Zoom returned by getZoomLevel when there is no map file, no source or no default zoom in the
     * file.
     */
    private final static Byte DEFAULT_ZOOM = 12;

    private static final Texture paint;
    /**
     * One closed square ring that covers the whole 256 by 256 pixel tile, used as the
     * default-world geometry.
     */
    private static final Point2D[][] tileBounds;
    /**
     * Tag handed to the theme for default-world tiles, so the whole tile is styled as water.
     */
    private static final Item waterTag = new Item("natural", "water");
    /**
     * Eleven layer lists, one for each clamped element layer 0..10. Each holds one LayerPaint list
     * per theme drawing level, and initLevels rebuilds them when the theme changes.
     */
    private final ArrayList levelLists;
    private final CanvasRenderer canvasRenderer;
    private final ArrayList pathLabels;
    private final ArrayList pointLabels;
    private final ArrayList arrows;
    private final ArrayList icons;
    private final SlotLayout labelPlacer;
    /**
     * Zoom last applied to the stroke widths; render rescales only when the tile's zoom differs
     * from it.
     */
    private byte lastZoom;
    public FilterChain tileRenderer;
    /**
     * Theme that the current tileRenderer was loaded from. It is null after a failed load, so the
     * next render tries again.
     */
    private RenderThemeSource lastSource;
    /**
     * Level lists of the current element's layer, chosen by whichever loader is running.
     */
    private List<List<LayerPaint>> layers;
    /**
     * Text scale last applied; NaN forces the next render to apply the scale again.
     */
    private float lastScale;
    private List<LabelItem> labels;
    private TileCoordinate viewport;
    /**
     * Projected position of the current node, read by the origin-anchored icon, label and circle
     * callbacks.
     */
    private Point2D origin;
    /**
     * Projected rings of the current area; ring 0 is the one the arrow, path-label and centre
     * callbacks use.
     */
    private Point2D[][] points;
    private GridSource geometry;
    private final TileRequestBuilder mapFile;

    /**
     * Creates a new DrawContext object for the given map file.
     */
    public DrawContext(TileRequestBuilder mapFile) {
        this.mapFile = mapFile;
        this.canvasRenderer = new CanvasRenderer();
        this.labelPlacer = new SlotLayout();
        this.levelLists = new ArrayList(11);
        this.pathLabels = new ArrayList(64);
        this.labels = new ArrayList(64);
        this.pointLabels = new ArrayList(64);
        this.arrows = new ArrayList(64);
        this.icons = new ArrayList(64);

        paint.setStyle(PaintStyle.FILL);
        paint.setColor(AndroidGraphics.INSTANCE.colorOf(StyleProvider.ColorScheme.CYAN));
    }

    /**
     * Parses the theme into a renderer. Any parse or read failure is logged and returns null,
     * which render treats as a failed tile.
     */
    private static FilterChain loadMap(RenderThemeSource renderTheme) {
        try {
            return RenderThemeReader.read(AndroidGraphics.INSTANCE, renderTheme);
        }
        catch (ParserConfigurationException e) {
            LOG.log(Level.SEVERE, null, e);
        }
        catch (SAXException e) {
            LOG.log(Level.SEVERE, null, e);
        }
        catch (IOException e) {
            LOG.log(Level.SEVERE, null, e);
        }

        return null;
    }

    /**
     * Returns false only when the theme cannot be loaded; in that case nothing is drawn into the
     * bitmap.
     */
    public final boolean render(final CacheKey key, Bitmap canvasBitmap) {
        this.viewport = key.tile;

        RenderThemeSource theme = key.request.renderTheme;
        // A changed theme resets the old renderer, loads the new one and rebuilds the level lists
        // from the new renderer's level count.
        if (!theme.equals(this.lastSource)) {
            if (this.tileRenderer != null) {
                this.tileRenderer.reset();
            }
            this.tileRenderer = loadMap(theme);
            if (this.tileRenderer == null) {
                this.lastSource = null;
                return false;
            }
            initLevels();
            this.lastSource = theme;
            // Byte.MIN_VALUE differs from every non-negative zoom and NaN from every scale, so
            // both scales are applied again for the new renderer.
            this.lastZoom = -128;
            this.lastScale = Float.NaN;
        }

        byte zoom = this.viewport.zoomLevel;
        if (zoom != this.lastZoom) {
            // The stroke factor is 1.5 raised to the number of zoom steps above 12: zoom 14 gives
            // 1.5^2 = 2.25, while zoom 12 and below give 1.
            int step = Math.max(zoom - 12, 0);
            this.tileRenderer.scaleStrokeWidth((float) Math.pow(1.5, step));
            this.lastZoom = zoom;
        }

        float scale = key.request.scale;
        // Float.compare treats the NaN set after a theme change as different from any real scale.
        if (Float.compare(scale, this.lastScale) != 0) {
            this.tileRenderer.scaleTextSize(scale);
            this.lastScale = scale;
        }

        // Without a map file no elements are collected, so only the background colour is drawn.
        if (this.mapFile != null) {
            loadData(this.mapFile.fetch(this.viewport));
        }

        // Label placement runs after all elements are collected, and its result replaces the
        // labels list before drawing.
        this.labels = this.labelPlacer.place(this.labels, this.icons, this.pointLabels, this.viewport);
        this.canvasRenderer.canvas.setBitmap(canvasBitmap);
        // Drawing order sets the stacking: background, layer paints, arrows, icons, path labels,
        // labels, then point labels, each drawn over the ones before.
        canvasRenderer.canvas.drawColor(this.tileRenderer.backgroundColor);
        this.canvasRenderer.drawLevels(this.levelLists);
        this.canvasRenderer.draw(this.arrows);
        this.canvasRenderer.draw(this.icons);
        this.canvasRenderer.drawPathLabels(this.pathLabels);
        this.canvasRenderer.draw(this.labels);
        this.canvasRenderer.draw(this.pointLabels);

        // Empties the per-tile lists but keeps the level structure for the next tile.
        clearLayers();
        return true;
    }

    public final GeoPoint getCenter() {
        // No map file or source gives null; a source with no database throws. A start position
        // wins over the bounding box centre.
        if (this.mapFile == null || this.mapFile.source == null) {
            return null;
        }

        if (this.mapFile.database == null) {
            throw new IllegalStateException("no map file is currently opened");
        }

        MapInfo info = this.mapFile.database.mapInfo;
        if (info.startPosition != null) {
            return info.startPosition;
        }

        return info.boundingBox.getCenter();
    }

    /**
     * Mirrors getCenter: it falls back to DEFAULT_ZOOM when there is no map file, source or file
     * default, and throws if no database is open.
     */
    public final Byte getZoomLevel() {
        if (this.mapFile == null || this.mapFile.source == null) {
            return DEFAULT_ZOOM;
        }

        if (this.mapFile.database == null) {
            throw new IllegalStateException("no map file is currently opened");
        }

        MapInfo info = this.mapFile.database.mapInfo;
        if (info.defaultZoom != null) {
            return info.defaultZoom;
        }

        return DEFAULT_ZOOM;
    }

    /**
     * Places arrow symbols along ring 0. The first lies 30 px along the line and later ones follow
     * every 200 px; leftover distance carries into the next segment, with a floor of 30 px. Each
     * arrow's angle points toward the end of its segment. For a 500 px first segment, arrows land
     * at 30, 230 and 430 px, leaving 70 px, so the next segment starts with a step of 130.
     */
    @Override
    public final void addArrows(final StyleSheet style, final boolean alignCenter, final boolean repeat) {
        Point2D[][] geom = this.points;

        List table = this.arrows;

        double x = geom[0][0].x;
        double y = geom[0][0].y;
        int step = 30;

        for (int i = 1; i < geom[0].length; ++i) {
            double x1 = geom[0][i].x;
            double y1 = geom[0][i].y;
            double dx = x1 - x;
            double dy = y1 - y;

            float distance = (float) Math.sqrt(dx * dx + dy * dy);

            while (distance - step > 30.0F) {
                float dist = step / distance;

                x += dx * dist;
                y += dy * dist;
                float angle = (float) Math.toDegrees(Math.atan2(y1 - y, x1 - x));
                Point2D position = new Point2D(x, y);

                table.add(new SymbolItem(style, position, alignCenter, angle));

                // Without repeat, only the first arrow is added.
                if (repeat) {
                    dx = x1 - x;
                    dy = y1 - y;
                    distance -= (float) step;
                    step = 200;
                }
                else {
                    return;
                }
            }

            // Carries the unused part of the spacing into the next segment. A segment longer than
            // the step leaves a negative value, which is clamped to 30.
            step = (int) (step - distance);

            if (step < 30) {
                step = 30;
            }

            x = x1;
            y = y1;
        }
    }

    @Override
    public final void addIconAtCenter(final StyleSheet style) {
        // Offsets by half the symbol size so the icon is centred on ring 0's centre point.
        Point2D position = MapUtils.centerOf(this.points[0]);
        int halfWidth = style.width() / 2;
        int halfHeight = style.height() / 2;
        double fx = position.x - halfWidth;
        double fy = position.y - halfHeight;
        Point2D offset = new Point2D(fx, fy);

        this.icons.add(new SymbolItem(style, offset));
    }

    @Override
    public final void addIconAtOrigin(final StyleSheet style) {
        int halfWidth = style.width() / 2;
        int halfHeight = style.height() / 2;
        double fx = this.origin.x - halfWidth;
        double fy = this.origin.y - halfHeight;
        Point2D offset = new Point2D(fx, fy);

        this.icons.add(new SymbolItem(style, offset));
    }

    @Override
    public final void addLayer(final Texture stroke, final int level) {
        // level indexes the current layer's level lists and must be below tileRenderer.levelCount.
        this.layers.get(level).add(new LayerPaint(this.geometry, stroke));
    }

    @Override
    public final void addLayerPaints(final Texture fill, final Texture stroke, final int level) {
        // The fill entry is added before the stroke entry in the same level list.
        List<LayerPaint> plist = this.layers.get(level);
        plist.add(new LayerPaint(this.geometry, fill));
        plist.add(new LayerPaint(this.geometry, stroke));
    }

    @Override
    public final void addLabel(final String text, final float offset, final Texture fill, final Texture stroke) {
        // The label is anchored at the node's position and shifted down by offset pixels, or up
        // when offset is negative.
        this.labels.add(new LabelItem(text, this.origin.x, this.origin.y + offset, fill, stroke));
    }

    /**
     * Places copies of the text on ring 0 segments longer than the text width plus 10 px of
     * padding, with each copy's coordinates ordered so x increases. After a placement, following
     * segments are skipped until 500 px of path has passed. With width 100 and segments of 300,
     * 250, 400 and 150 px, the first is labelled, the next two only count the step down from 500
     * to -150, and the fourth is labelled.
     */
    @Override
    public final void addPathLabel(final String text, final Texture stroke, final Texture fill) {
        Point2D[][] geometry = this.points;

        List list = this.pathLabels;

        int pad = 10;
        int step = 0;
        double prevX = geometry[0][0].x;
        double prevY = geometry[0][0].y;
        int width = stroke.getTextWidth(text) + pad;

        for (int i = 1; i < geometry[0].length; ++i) {
            double nextX = geometry[0][i].x;
            double nextY = geometry[0][i].y;
            double dx = nextX - prevX;
            double dy = nextY - prevY;
            double distance = Math.sqrt(dx * dx + dy * dy);

            if (step > 0) {
                step = (int) (step - distance);
            }
            else if (distance > width) {
                double[] coords = new double[4];
                if (prevX <= nextX) {
                    coords[0] = prevX;
                    coords[1] = prevY;
                    coords[2] = nextX;
                    coords[3] = nextY;
                }
                else {
                    coords[0] = nextX;
                    coords[1] = nextY;
                    coords[2] = prevX;
                    coords[3] = prevY;
                }

                list.add(new LabeledValues(coords, text, stroke));
                // A stroke entry is always added; a second entry using the fill texture follows
                // only when fill is given.
                if (fill != null) {
                    list.add(new LabeledValues(coords, text, fill));
                }

                step = 500;
            }

            prevX = nextX;
            prevY = nextY;
        }
    }

    @Override
    public final void addPointLabel(final String label, final Texture fill, final Texture stroke) {
        Point2D center = MapUtils.centerOf(this.points[0]);
        this.pointLabels.add(new LabelItem(label, center.x, center.y, fill, stroke));
    }

    @Override
    public final void addScaledLayer(final float radius, final Texture fill, final Texture stroke, final int level) {
        // Adds two circles of the given radius around the node's position, fill entry first.
        List<LayerPaint> plist = this.layers.get(level);
        plist.add(new LayerPaint(new CircleShape(this.origin, radius), fill));
        plist.add(new LayerPaint(new CircleShape(this.origin, radius), stroke));
    }

    /**
     * Clears this graphics helper's layer lists.
     */
    private void clearLayers() {
        // Only the innermost lists are emptied; the 11 layer lists and their level lists stay for
        // reuse.
        for (int i = this.levelLists.size() - 1; i >= 0; --i) {
            List list = (List) this.levelLists.get(i);

            for (int j = list.size() - 1; j >= 0; --j) {
                ((List) list.get(j)).clear();
            }
        }

        this.pointLabels.clear();
        this.labels.clear();
        this.icons.clear();
        this.pathLabels.clear();
        this.arrows.clear();
    }

    /**
     * Populates the layer lists with as many drawing-level lists as there are levels.
     */
    private void initLevels() {
        // Builds 11 layer lists (element layers are clamped into 0..10 when they are loaded), each
        // holding tileRenderer.levelCount empty drawing-level lists.
        int limit = this.tileRenderer.levelCount;

        this.levelLists.clear();
        for (byte i = 10; i >= 0; --i) {
            List layer = new ArrayList(limit);

            for (int j = limit - 1; j >= 0; --j) {
                layer.add(new ArrayList(0));
            }

            this.levelLists.add(layer);
        }
    }

    /**
     * Handles a tile data object.
     *
     * @param data The tile data to render.
     */
    private void loadData(TileData data) {
        // Nodes are handled before areas, and the default-world fill comes last; null data
        // collects nothing.
        if (data != null) {
            Iterator it = data.nodes.iterator();

            while (it.hasNext()) {
                loadLayer((NodeData) it.next());
            }

            it = data.areas.iterator();

            while (it.hasNext()) {
                loadArea((AreaData) it.next());
            }

            if (data.defaultWorld) {
                loadDefaultWorld();
            }
        }
    }

    /**
     * Handles a point (POI) object.
     *
     * @param point The point to render.
     */
    private void loadLayer(NodeData point) {
        byte level = point.level;
        // Clamps the element's layer into 0..10, so -3 uses list 0 and 14 uses list 10.
        this.layers = (List) levelLists.get(level < 0 ? 0 : (level >= 11 ? 10 : level));

        // origin must be set before collect runs, because the origin-based callbacks read it.
        this.origin = project(point.center);
        this.tileRenderer.collect(this, point.items, viewport.zoomLevel);
    }

    // Renders the whole tile area as water.
    private void loadDefaultWorld() {
        // The water fill goes into layer 0, using the whole-tile square as a closed ring.
        this.layers = (List) levelLists.get(0);

        this.points = tileBounds;
        this.geometry = new GridSource(this.points);

        this.tileRenderer.collectCached(this, Arrays.asList(waterTag), this.viewport.zoomLevel, WayTags.YES);
    }

    /**
     * Handles a polygon or polyline object.
     *
     * @param polygon The polygon to render.
     */
    private void loadArea(AreaData polygon) {
        byte level = polygon.level;

        this.layers = (List) levelLists.get(level < 0 ? 0 : (level >= 11 ? 10 : level));

        GeoPoint[][] polygonPoints = polygon.rings;
        // Every ring is projected into tile pixels and wrapped as the shared geometry before the
        // tags are collected.
        this.points = new Point2D[polygonPoints.length][];

        for (int i = 0; i < this.points.length; ++i) {
            this.points[i] = new Point2D[polygonPoints[i].length];

            for (int j = 0; j < this.points[i].length; ++j) {
                this.points[i][j] = project(polygonPoints[i][j]);
            }
        }

        this.geometry = new GridSource(this.points);
        Point2D[] coords = this.points[0];

        // Ring 0 counts as closed when its first and last projected points are equal; closed rings
        // are passed as WayTags.YES and open ones as NO.
        boolean isClosed = coords[0].equals(coords[coords.length - 1]);

        if (isClosed) {
            this.tileRenderer.collectCached(this, polygon.tags, this.viewport.zoomLevel, WayTags.YES);
        }
        else {
            this.tileRenderer.collectCached(this, polygon.tags, this.viewport.zoomLevel, WayTags.NO);
        }
    }

    private Point2D project(GeoPoint geoPoint) {
        double longitude = geoPoint.longitude;

        double tileX = this.viewport.x * 256.0;
        double tileY = this.viewport.y * 256.0;
        // Longitude -180 maps to x 0, 0 to mapSize/2 and 180 to mapSize. Subtracting the tile's
        // pixel origin (tile number times 256) gives pixel coordinates local to the tile.
        double mapSize = MapUtils.mapSize(this.viewport.zoomLevel);

        double pixelX = (mapSize * ((longitude + 180.0) / 360.0) - tileX);
        double pixelY = (MapUtils.latitudeToY(geoPoint.latitude, this.viewport.zoomLevel) - tileY);

        return new Point2D((float) pixelX, (float) pixelY);
    }

    static {
        AndroidGraphics graphics = AndroidGraphics.INSTANCE;
        paint = new Texture();

        Point2D origin = new Point2D(0.0, 0.0);
        // The first point repeats at the end to close the square.
        tileBounds = new Point2D[][]{
                {origin, new Point2D(256.0, 0.0), new Point2D(256.0, 256.0), new Point2D(0.0, 256.0), origin}};
    }
}
