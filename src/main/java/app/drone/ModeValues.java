package app.drone;

final class ModeValues {
	  private static final int[] $VALUES = (int[]) new int[] {1,2};

    public static int[] values() {
        // Returns a clone so callers cannot alter the shared array.
        return (int[])$VALUES.clone();
    }

    protected ModeValues() {
    }
}
