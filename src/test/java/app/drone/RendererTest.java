package app.drone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * The offline vector renderer: map file, render theme (assets/osmarender.xml) and tile drawing.
 * Robolectric's default graphics here records the canvas calls instead of painting pixels, so the
 * tests read what was drawn where from the canvas.
 */
@RunWith(RobolectricTestRunner.class)
public class RendererTest {
    /** Tile pixels per microdegree at zoom 14 near the equator. */
    private static final double PX = 256 * 16384 / 360e6;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void rendersAreasRoadAndCaptionWhereTheMapPutsThem() throws Exception {
        TileRenderer renderer = renderer();
        // At zoom 14, tile x 8192 starts at longitude 0 and tile y 8191 ends at latitude 0, which
        // is the one block in the file.
        Tile tile = renderer.getTile(8192, 8191, 14);
        assertEquals(256, tile.width);
        assertTrue(tile.data.length > 0);
        ShadowLegacyCanvas canvas = canvasOf(renderer.tileStore);

        // lake and forest squares, road from west to east: corners in tile pixels
        assertPath(canvas, 0xffa8cce8, 2000, -2000, 6000, -6000);
        assertPath(canvas, 0xffc8e4b0, 12000, -12000, 20000, -20000);
        assertPath(canvas, 0xfff0c060, 1000, -10000, 21000, -10000);
        // the cafe: a dot and its name 6 px above it
        ShadowCanvas.CirclePaintHistoryEvent dot = canvas.getDrawnCircle(0);
        assertEquals(5000 * PX, dot.centerX, 1);
        assertEquals(15000 * PX, dot.centerY, 1);
        ShadowCanvas.TextHistoryEvent caption = canvas.getDrawnTextEvent(canvas.getTextHistoryCount() - 1);
        assertEquals("Cafe", caption.text);
        assertEquals(15000 * PX - 6, caption.y, 1);
        assertEquals(0xff602020, caption.paint.getColor());

        // no start position in the file: the map is centred on its bounding box
        assertEquals(new GeoPoint(0.011, 0.011), renderer.tileStore.getCenter());
    }

    @Test
    public void newThemeKeepsTheTextScale() throws Exception {
        TileRenderer renderer = renderer();
        renderer.getTile(8192, 8191, 14);
        ShadowLegacyCanvas canvas = canvasOf(renderer.tileStore);
        float size = canvas.getDrawnTextEvent(canvas.getTextHistoryCount() - 1).paint.getTextSize();
        // A new key with the same scale of 1.0 reloads the theme, and the caption must keep its
        // size.
        renderer.tileKey = new TileKey(renderer.new AssetThemeSource(), 1.0F);
        renderer.getTile(8192, 8191, 14);
        assertEquals(size, canvas.getDrawnTextEvent(canvas.getTextHistoryCount() - 1).paint.getTextSize(), 0);
    }

    @Test
    public void tileOutsideTheMapIsPlain() throws Exception {
        TileRenderer renderer = renderer();
        // Tile 8193 lies east of longitude 0.02197, outside the box's 0.0215 edge, so it holds no
        // data.
        assertEquals(256, renderer.getTile(8193, 8191, 14).width);
        assertPlain(canvasOf(renderer.tileStore));
    }

    @Test
    public void rulesPickInstructionsByTagZoomAndClosedWay() throws Exception {
        FilterChain theme = RenderThemeReader.read(AndroidGraphics.INSTANCE, renderer().new AssetThemeSource());
        byte z14 = 14;
        byte z13 = 13;
        assertEquals(Arrays.asList("addLayerPaints"), calls(theme, z14, WayTags.YES, "natural", "water"));
        // The water rule applies to closed ways only.
        assertEquals(Arrays.asList(), calls(theme, z14, WayTags.NO, "natural", "water"));
        assertEquals(Arrays.asList("addLayer", "addLayer", "addPathLabel"),
                calls(theme, z14, WayTags.NO, "highway", "primary", "name", "Main Street"));
        // the rule cache gives the same answer again
        assertEquals(Arrays.asList("addLayer", "addLayer", "addPathLabel"),
                calls(theme, z14, WayTags.NO, "highway", "primary", "name", "Main Street"));
        // A closed highway matches nothing: road rules apply to open ways only.
        assertEquals(Arrays.asList(), calls(theme, z14, WayTags.YES, "highway", "primary"));
        assertEquals(Arrays.asList("addLayer"), calls(theme, z14, WayTags.NO, "highway", "footway"));
        // Footways start at zoom 14.
        assertEquals(Arrays.asList(), calls(theme, z13, WayTags.NO, "highway", "footway"));
        // nodes
        assertEquals(Arrays.asList("addScaledLayer", "addLabel"), calls(theme, z14, null, "amenity", "cafe", "name", "Cafe"));
        assertEquals(Arrays.asList("addScaledLayer"), calls(theme, z14, null, "amenity", "cafe"));
        assertEquals(Arrays.asList(), calls(theme, z13, null, "amenity", "cafe", "name", "Cafe"));
        assertEquals(Arrays.asList(), calls(theme, z14, null, "highway", "primary"));
    }

    @Test
    public void missingOrUnreadableMapFileOrThemeFails() throws Exception {
        TileRequestBuilder map = new TileRequestBuilder();
        // A missing file and one without the format's magic text both fail to open.
        assertFalse(map.setMapFile(new File(folder.getRoot(), "ARDrone.map")));
        File junk = folder.newFile("junk.map");
        try (OutputStream out = new FileOutputStream(junk)) {
            out.write("not a map".getBytes());
        }
        assertFalse(map.setMapFile(junk));
        // no tile data: the background alone
        TileRenderer renderer = renderer();
        renderer.tileStore = new DrawContext(map);
        assertEquals(256, renderer.getTile(8192, 8191, 14).width);
        assertPlain(canvasOf(renderer.tileStore));
        try {
            // With no map file open there is no box to centre on, so getCenter throws.
            renderer.tileStore.getCenter();
            fail();
        } catch (IllegalStateException expected) {
        }
        // a theme that cannot be opened gives no tile
        renderer.tileKey = new TileKey(new RenderThemeSource() {
            @Override
            public InputStream openStream() {
                return null;
            }

            @Override
            public String getPathPrefix() {
                return "/assets/";
            }
        }, 1.0F);
        // A null theme stream makes getTile return null, not a blank tile.
        assertNull(renderer.getTile(8192, 8191, 14));
    }

    /** A tile provider for the map file, set up as MapSetupTask does. */
    private TileRenderer renderer() throws IOException {
        TileRenderer renderer = new TileRenderer(Robolectric.buildActivity(Activity.class).get());
        renderer.requestBuilder = new TileRequestBuilder();
        renderer.mapFile = writeMap();
        renderer.requestBuilder.setMapFile(renderer.mapFile);
        renderer.tileStore = new DrawContext(renderer.requestBuilder);
        renderer.tileKey = new TileKey(renderer.new AssetThemeSource(), 1.0F);
        renderer.debugSettings = new TileDebugSettings(false, false, false);
        return renderer;
    }

    private static ShadowLegacyCanvas canvasOf(DrawContext context) throws Exception {
        Field field = DrawContext.class.getDeclaredField("canvasRenderer");
        field.setAccessible(true);
        // The canvas is private to the renderer; its shadow holds the recorded draw calls.
        return Shadow.extract(((CanvasRenderer) field.get(context)).canvas);
    }

    private static void assertPlain(ShadowLegacyCanvas canvas) {
        assertEquals(0, canvas.getPathPaintHistoryCount() + canvas.getCirclePaintHistoryCount() + canvas.getTextHistoryCount());
    }

    /** Asserts a path in the colour spanning the given corners (microdegrees from the tile corner). */
    private static void assertPath(ShadowLegacyCanvas canvas, int color, int lon1, int lat1, int lon2, int lat2) {
        for (int i = 0; i < canvas.getPathPaintHistoryCount(); ++i) {
            Paint paint = canvas.getDrawnPathPaint(i);
            if (paint.getColor() == color) {
                RectF bounds = new RectF();
                canvas.getDrawnPath(i).computeBounds(bounds, true);
                assertEquals(lon1 * PX, bounds.left, 1);
                assertEquals(-lat1 * PX, bounds.top, 1);
                assertEquals(lon2 * PX, bounds.right, 1);
                assertEquals(-lat2 * PX, bounds.bottom, 1);
                return;
            }
        }
        fail("no path in colour " + Integer.toHexString(color));
    }

    /** The instructions the theme gives for a node (closed null) or a way with the tags. */
    private static List<String> calls(FilterChain theme, byte zoom, WayTags closed, String... tags) {
        final List<String> calls = new ArrayList<String>();
        // The proxy records each Renderer callback by name and draws nothing.
        Renderer renderer = (Renderer) Proxy.newProxyInstance(Renderer.class.getClassLoader(),
                new Class<?>[] {Renderer.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        ArrayList<Item> items = new ArrayList<Item>();
        for (int i = 0; i < tags.length; i += 2) {
            items.add(new Item(tags[i], tags[i + 1]));
        }
        if (closed == null) {
            theme.collect(renderer, items, zoom);
        } else {
            theme.collectCached(renderer, items, zoom, closed);
        }
        return calls;
    }

    /**
     * Writes a map file (mapsforge binary format 3) holding one zoom-14 block, tile 8192/8191 (top
     * left corner latitude 0.02197, longitude 0), with a lake, a forest, a road "Main Street" and a
     * cafe. Positions are microdegrees from the tile's top left corner, south negative.
     */
    private File writeMap() throws IOException {
        ByteArrayOutputStream sub = new ByteArrayOutputStream();
        sub.write(new byte[] {0, 0, 0, 0, 5}); // index: the block follows the 5-byte index
        vbeU(sub, 1); // zoom table: 1 point, 3 ways
        vbeU(sub, 3);
        ByteArrayOutputStream poi = new ByteArrayOutputStream();
        vbeS(poi, -15000);
        vbeS(poi, 5000);
        poi.write(0x51); // layer 5, one tag
        vbeU(poi, 0);
        poi.write(0x80); // with a name
        string(poi, "Cafe");
        vbeU(sub, poi.size());
        poi.writeTo(sub);
        way(sub, 0, null, -2000, 2000, -2000, 6000, -6000, 6000, -6000, 2000, -2000, 2000);
        way(sub, 1, null, -12000, 12000, -12000, 20000, -20000, 20000, -20000, 12000, -12000, 12000);
        way(sub, 2, "Main Street", -10000, 1000, -10000, 21000);

        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(header);
        out.writeInt(3);
        out.writeLong(0); // file size, set below
        out.writeLong(1300000000000L);
        out.writeInt(500); // bounding box: min lat, min lon, max lat, max lon
        out.writeInt(500);
        out.writeInt(21500);
        out.writeInt(21500);
        out.writeShort(256);
        string(out, "Mercator");
        out.writeByte(0);
        out.writeShort(1);
        string(out, "amenity=cafe");
        out.writeShort(3);
        string(out, "natural=water");
        string(out, "landuse=forest");
        string(out, "highway=primary");
        out.writeByte(1); // one sub-file: zoom 14 to 14, base 14
        out.write(new byte[] {14, 14, 14});
        out.writeLong(0); // its start, set below
        out.writeLong(sub.size());
        byte[] rest = header.toByteArray();
        // The header fields start after the 20-byte magic text and the 4-byte length: 24 bytes.
        long start = 24 + rest.length;
        // The file size goes at offset 4, just after the version int. The sub-file start is the
        // long 16 bytes from the end, just before its size.
        ByteBuffer.wrap(rest).putLong(4, start + sub.size()).putLong(rest.length - 16, start);

        File file = new File(folder.newFolder(), "ARDrone.map");
        try (DataOutputStream map = new DataOutputStream(new FileOutputStream(file))) {
            map.write("mapsforge binary OSM".getBytes("UTF-8"));
            map.writeInt(rest.length);
            map.write(rest);
            sub.writeTo(map);
        }
        return file;
    }

    /** A way with one tag and one ring: lat/lon pairs, the first from the tile corner, then deltas. */
    private static void way(ByteArrayOutputStream out, int tag, String name, int... latLon) throws IOException {
        ByteArrayOutputStream way = new ByteArrayOutputStream();
        way.write(new byte[] {-1, -1, 0x51}); // sub-tile bitmap, layer 5 with one tag
        vbeU(way, tag);
        way.write(name == null ? 0 : 0x80);
        if (name != null) {
            string(way, name);
        }
        // One ring, then its count of lat/lon pairs.
        vbeU(way, 1);
        vbeU(way, latLon.length / 2);
        for (int i = 0; i < latLon.length; ++i) {
            // The first pair is absolute from the tile corner; the later ones are differences from
            // the pair before. For the lake, (-2000, 2000) then (-2000, 6000) becomes (-2000,
            // 2000) then (0, 4000).
            vbeS(way, latLon[i] - (i < 2 ? 0 : latLon[i - 2]));
        }
        vbeU(out, way.size());
        way.writeTo(out);
    }

    private static void vbeU(OutputStream out, int value) throws IOException {
        // Seven bits per byte, lowest first, with the high bit set when more follow: 300 is
        // written as 0xAC 0x02.
        for (; value > 0x7f; value >>>= 7) {
            out.write(value & 0x7f | 0x80);
        }
        out.write(value);
    }

    private static void vbeS(OutputStream out, int value) throws IOException {
        int magnitude = Math.abs(value);
        // The last byte holds six bits, and 0x40 marks a negative value: -5 is 0x45, and 100 is
        // 0xE4 0x00.
        for (; magnitude > 0x3f; magnitude >>>= 7) {
            out.write(magnitude & 0x7f | 0x80);
        }
        out.write(magnitude | (value < 0 ? 0x40 : 0));
    }

    private static void string(OutputStream out, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        // Length-prefixed UTF-8: the byte count is written, not the char count.
        vbeU(out, bytes.length);
        out.write(bytes);
    }
}
