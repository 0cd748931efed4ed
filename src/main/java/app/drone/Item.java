package app.drone;

/**
 * One OSM tag of a map element: x is the key and y the value. Equal tags are equal items, so tag
 * lists can key the rule cache.
 */
public final class Item {
    final String x;
    final String y;

    public Item(String key, String value) {
        this.x = key;
        this.y = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof Item)) {
            return false;
        }
        Item other = (Item) obj;
        return this.x.equals(other.x) && this.y.equals(other.y);
    }

    @Override
    public int hashCode() {
        return 31 * this.x.hashCode() + this.y.hashCode();
    }

    @Override
    public String toString() {
        return this.x + "=" + this.y;
    }
}
