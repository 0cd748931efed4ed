package app.drone;

import java.util.ArrayList;

/**
 * A point of interest: its layer, position and tags.
 */
public final class NodeData {
    public final byte level;
    public final GeoPoint center;
    public final ArrayList<Item> items;

    /**
     * The items list is stored as given, so the caller's later changes show here.
     */
    NodeData(byte level, GeoPoint center, ArrayList<Item> items) {
        this.level = level;
        this.center = center;
        this.items = items;
    }
}
