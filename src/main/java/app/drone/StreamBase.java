package app.drone;

import java.io.IOException;
import java.io.InputStream;

/**
 * Terminal connection over a socket: once connected, open() takes the socket's input as rawInput.
 */
public abstract class StreamBase extends SocketClient {
    protected final String terminalType;
    protected InputStream rawInput;

    protected StreamBase(String terminalType) {
        this.terminalType = terminalType;
    }

    @Override
    public void setupStreams() throws IOException {
        // open() reads inputStream, so it runs only after the socket's streams are set up.
        super.setupStreams();
        open();
    }

    protected void open() throws IOException {
        // Subclasses can override open() to wrap or replace the raw input.
        this.rawInput = this.inputStream;
    }

    public void close() throws IOException {
        // Closing the connection closes the terminal.
        disconnect();
    }
}
