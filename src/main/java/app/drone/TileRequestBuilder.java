package app.drone;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Tag;
import org.mapsforge.core.model.Tile;
import org.mapsforge.map.reader.MapDatabase;
import org.mapsforge.map.reader.MapReadResult;
import org.mapsforge.map.reader.PointOfInterest;
import org.mapsforge.map.reader.Way;
import org.mapsforge.map.reader.header.FileOpenResult;
import org.mapsforge.map.reader.header.MapFileInfo;

/**
 * Reads the tiles of a binary map file (mapsforge format) through mapsforge's map reader.
 */
public final class TileRequestBuilder {
    private static final Logger LOG = Logger.getLogger(TileRequestBuilder.class.getName());

    /** The map file last set, null if none. */
    File source;
    /** The open map file, null if none is open. */
    Database database;

    /**
     * Closes the open map file and forgets it.
     */
    public void reset() {
        if (this.database != null) {
            // The reader's file is closed before it is forgotten.
            this.database.reader.closeFile();
        }
        this.database = null;
        this.source = null;
    }

    /**
     * Opens the map file. A file that is missing or not a map file leaves none open.
     *
     * @return true if the file was opened.
     */
    public boolean setMapFile(File file) {
        // The old file is closed first, so after a failure no file is open.
        reset();
        // The file is remembered even when it cannot be opened.
        this.source = file;
        MapDatabase reader = new MapDatabase();
        FileOpenResult result = reader.openFile(file);
        if (!result.isSuccess()) {
            LOG.warning("cannot open map file " + file + ": " + result.getErrorMessage());
            return false;
        }
        this.database = new Database(reader);
        return true;
    }

    /**
     * Reads the points and ways of one tile.
     *
     * @return the tile's data, or null if no map file is open or the tile cannot be read.
     */
    public TileData fetch(TileCoordinate tile) {
        if (this.database == null) {
            return null;
        }
        // mapsforge's own Tile is built here, with the same column, row and zoom level.
        MapReadResult result = this.database.reader.readMapData(new Tile(tile.x, tile.y, tile.zoomLevel));
        // A tile that cannot be read gives null, like no open file.
        if (result == null) {
            return null;
        }

        List<NodeData> nodes = new ArrayList<NodeData>(result.pointOfInterests.size());
        for (PointOfInterest poi : result.pointOfInterests) {
            // Each point keeps its layer, position and tags.
            nodes.add(new NodeData(poi.layer, toGeoPoint(poi.position), toItems(poi.tags)));
        }
        List<AreaData> areas = new ArrayList<AreaData>(result.ways.size());
        for (Way way : result.ways) {
            // A way has one or more rings of points; each ring is converted point by point,
            // keeping their order.
            GeoPoint[][] rings = new GeoPoint[way.latLongs.length][];
            for (int i = 0; i < rings.length; ++i) {
                rings[i] = new GeoPoint[way.latLongs[i].length];
                for (int j = 0; j < rings[i].length; ++j) {
                    rings[i][j] = toGeoPoint(way.latLongs[i][j]);
                }
            }
            areas.add(new AreaData(way.layer, rings, toItems(way.tags)));
        }
        // mapsforge's isWater becomes defaultWorld.
        return new TileData(nodes, areas, result.isWater);
    }

    private static GeoPoint toGeoPoint(LatLong latLong) {
        // A missing position stays null, for example a header without a start position.
        return latLong == null ? null : new GeoPoint(latLong.latitude, latLong.longitude);
    }

    private static ArrayList<Item> toItems(List<Tag> tags) {
        // Each tag becomes an Item with the same key and value.
        ArrayList<Item> items = new ArrayList<Item>(tags.size());
        for (Tag tag : tags) {
            items.add(new Item(tag.key, tag.value));
        }
        return items;
    }

    /**
     * An open map file with its header.
     */
    static final class Database {
        final MapDatabase reader;
        final MapInfo mapInfo;

        Database(MapDatabase reader) {
            this.reader = reader;
            // The header is read once, when the file is opened.
            MapFileInfo info = reader.getMapFileInfo();
            BoundingBox box = info.boundingBox;
            this.mapInfo = new MapInfo(toGeoPoint(info.startPosition), info.startZoomLevel,
                    new GeoBoundingBox(box.minLatitude, box.minLongitude, box.maxLatitude, box.maxLongitude));
        }
    }
}
