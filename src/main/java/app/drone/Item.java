package app.drone;

/**
 * One OSM tag of a map element: a key and its value. Equal tags are equal items, so tag
 * lists can key the rule cache.
 */
public final class Item {
    final String key;
    final String value;

    public Item(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof Item)) {
            return false;
        }
        Item other = (Item) obj;
        // key and value must not be null: equals and hashCode call methods on both.
        return this.key.equals(other.key) && this.value.equals(other.value);
    }

    @Override
    public int hashCode() {
        // The hash depends on order, so "a=b" and "b=a" usually hash differently.
        return 31 * this.key.hashCode() + this.value.hashCode();
    }

    @Override
    public String toString() {
        return this.key + "=" + this.value;
    }
}
