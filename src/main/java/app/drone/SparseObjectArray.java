/*
 * Maps int keys to values in two parallel arrays, with size counting the used slots. Entries
 * holding the DELETED sentinel are compacted out by gc, which size, keyAt and valueAt run first
 * whenever needsGc is set, so the indexes they take refer only to live entries.
 */
package app.drone;

public class SparseObjectArray<E> {
    private static final Object DELETED = new Object();
    private boolean needsGc;
    private int[] keys;
    private int size;
    private Object[] values;

    /**
     * Returns the smallest (1 << e) - 12 for e from 4 to 31 that fits neededSize, or neededSize
     * itself when none does.
     */
    static int computeCapacity(int neededSize) {
        for (int extra = 4; extra < 32; extra++) {
            if (neededSize <= (1 << extra) - 12) {
                return (1 << extra) - 12;
            }
        }
        return neededSize;
    }

    static int idealIntArraySize(int need) {
        // Scales by 4 bytes per int, rounds up with computeCapacity and scales back: the default
        // 10 becomes 40, then 52, then 13 slots.
        return computeCapacity(need << 2) / 4;
    }

    public SparseObjectArray(int capacity) {
        this.needsGc = false;
        capacity = idealIntArraySize(capacity);
        this.keys = new int[capacity];
        this.values = new Object[capacity];
        this.size = 0;
    }

    public SparseObjectArray() {
        this(10);
    }

    private void gc() {
        int n = this.size;
        int o = 0;
        int[] keys = this.keys;
        Object[] values = this.values;
        for (int i = 0; i < n; i++) {
            Object val = values[i];
            if (val != DELETED) {
                // Entries are copied only once an earlier slot has been dropped, and the relative
                // order of the kept keys is preserved.
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                }
                o++;
            }
        }
        this.needsGc = false;
        this.size = o;
    }

    public int size() {
        if (this.needsGc) {
            gc();
        }
        return this.size;
    }

    public int keyAt(int index) {
        if (this.needsGc) {
            gc();
        }
        return this.keys[index];
    }

    public E valueAt(int index) {
        if (this.needsGc) {
            gc();
        }
        return (E) this.values[index];
    }

    public void clear() {
        int n = this.size;
        Object[] values = this.values;
        for (int i = 0; i < n; i++) {
            // Values are nulled so they can be garbage collected; keys are left in place since
            // size 0 hides them.
            values[i] = null;
        }
        this.size = 0;
        this.needsGc = false;
    }
}
