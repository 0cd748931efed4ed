package app.drone;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * Input of a Vt100Stream. With a reader thread (started by the stream) the source is read ahead
 * into a pipe; without one, reads go to the source directly.
 */
public final class InputPump extends InputStream implements Runnable {
    public final Thread thread;
    public volatile boolean running;
    public volatile boolean started;
    private final InputStream source;
    private final PipedOutputStream sink;
    private final PipedInputStream buffer;

    /**
     * With readerThread false, there is no pipe and no thread, and every read goes to source.
     */
    public InputPump(InputStream source, Vt100Stream stream, boolean readerThread) throws IOException {
        this.source = source;
        if (readerThread) {
            this.sink = new PipedOutputStream();
            // The pipe holds 1024 bytes. The reader thread blocks on write while that many bytes
            // are still unread.
            this.buffer = new PipedInputStream(this.sink, 1024);
            this.thread = new Thread(this);
        } else {
            this.sink = null;
            this.buffer = null;
            this.thread = null;
        }
    }

    @Override
    public void run() {
        this.running = true;
        byte[] chunk = new byte[512];
        try {
            int count;
            // Each pass copies only the count bytes actually read, up to 512.
            while ((count = this.source.read(chunk)) != -1) {
                this.sink.write(chunk, 0, count);
            }
        } catch (IOException e) {
            // the connection or the pipe was closed: the reader sees the end of the input
        } finally {
            // running turns false on end of input and on any read or write error alike.
            this.running = false;
            try {
                // Closing the write end lets the pipe's reader take the remaining bytes and then
                // get -1.
                this.sink.close();
            } catch (IOException ignored) {
            }
        }
    }

    private InputStream input() {
        // Until started is set, reads go to source even with a reader thread. After that, they
        // take only what the thread has copied into the pipe.
        return this.started ? this.buffer : this.source;
    }

    @Override
    public int read() throws IOException {
        return input().read();
    }

    @Override
    public int read(byte[] bytes, int offset, int length) throws IOException {
        return input().read(bytes, offset, length);
    }

    @Override
    public int available() throws IOException {
        return input().available();
    }

    @Override
    public void close() throws IOException {
        this.source.close();
        if (this.buffer != null) {
            this.buffer.close();
        }
    }
}
