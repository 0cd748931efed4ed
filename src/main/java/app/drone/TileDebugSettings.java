package app.drone;

import java.io.Serializable;

/**
 * Debug settings of a tile job: tile numbers, tile frames and whole-water tiles drawn over the
 * map. The app sets them all off.
 */
public final class TileDebugSettings implements Serializable {
    final boolean drawTileCoordinates;
    final boolean drawTileFrames;
    final boolean highlightWater;

    /**
     * Serializable, so a tile job can carry them along.
     */
    public TileDebugSettings(boolean drawTileCoordinates, boolean drawTileFrames, boolean highlightWater) {
        this.drawTileCoordinates = drawTileCoordinates;
        this.drawTileFrames = drawTileFrames;
        this.highlightWater = highlightWater;
    }
}
