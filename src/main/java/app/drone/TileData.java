package app.drone;

import java.util.List;

/**
 * The points and ways of one tile; defaultWorld is set when the tile is all water.
 */
public final class TileData {
    public final List<NodeData> nodes;
    public final List<AreaData> areas;
    public final boolean defaultWorld;

    /**
     * The lists are kept as passed, not copied.
     */
    TileData(List<NodeData> nodes, List<AreaData> areas, boolean defaultWorld) {
        this.nodes = nodes;
        this.areas = areas;
        this.defaultWorld = defaultWorld;
    }
}
