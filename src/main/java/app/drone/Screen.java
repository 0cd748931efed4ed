package app.drone;

import java.io.FilterOutputStream;

/**
 * The output side of a Vt100Stream: writes go to the connection's socket.
 */
public final class Screen extends FilterOutputStream {
    public Screen(Vt100Stream stream) {
        // Writes pass to stream.outputStream, and closing this stream closes that one.
        // FilterOutputStream writes arrays one byte at a time.
        super(stream.outputStream);
    }
}
