/*
 * Holds mode codes 1 and 2; values() returns a fresh copy on each call.
 */
package app.drone;

final class ModeValues {
	  private static final int[] VALUES = new int[] {1,2};

    public static int[] values() {
        return VALUES.clone();
    }

    protected ModeValues() {
    }
}
