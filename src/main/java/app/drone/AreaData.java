package app.drone;

import java.util.List;

/**
 * A way: its layer, its rings (the outer one first, then the holes) and its tags.
 */
public final class AreaData {
    public final byte level;
    /**
     * rings[0] is the outer ring, and every later ring is a hole.
     */
    public final GeoPoint[][] rings;
    public final List<Item> tags;

    AreaData(byte level, GeoPoint[][] rings, List<Item> tags) {
        this.level = level;
        this.rings = rings;
        this.tags = tags;
    }
}
