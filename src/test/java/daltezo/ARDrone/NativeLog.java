package daltezo.ARDrone;

/** Test helper: the calls the drone-library stand-in (stubs/native/ardrone.c) has taken. */
public final class NativeLog {
    static {
        // Loaded once with the class, before drain is first called.
        System.loadLibrary("ardrone");
    }

    private NativeLog() {
    }

    /** The calls since the last drain, one a line ("nativeCommand 1 0 0"), and clears them. */
    public static native String drain();
}
