/*
 * Stream that, when opened, wraps the base raw input in an InputPump, buffers it and attaches a
 * Screen. close releases the buffered input, then the screen, then the base stream.
 */
package app.drone;

import java.io.BufferedInputStream;
import java.io.IOException;

public final class Vt100Stream extends StreamBase {
    private boolean daemonThread;
    private BufferedInputStream input;
    public Screen screen;

    public Vt100Stream() {
        super("VT100");

        this.daemonThread = true;
        this.input = null;
        this.screen = null;
    }

    @Override
    protected final void open() throws IOException {
        super.open();

        InputPump pump = new InputPump(this.rawInput, this, this.daemonThread);

        // When a pump thread exists, it is started as a daemon one priority above the caller,
        // capped at Thread.MAX_PRIORITY, so a caller at 10 stays at 10.
        if (this.daemonThread && (pump.thread != null)) {
            pump.running = false;
            int priority = Thread.currentThread().getPriority();

            priority++;
            if (priority > Thread.MAX_PRIORITY) {
                priority = Thread.MAX_PRIORITY;
            }

            pump.thread.setPriority(priority);
            pump.thread.setDaemon(true);
            pump.thread.start();
            pump.started = true;
        }

        this.input = new BufferedInputStream(pump);
        this.screen = new Screen(this);
    }

    @Override
    public final void close() throws IOException {
        // Either field is still null if open never ran.
        if (this.input != null) {
            this.input.close();
        }
        if (this.screen != null) {
            this.screen.close();
        }

        super.close();
    }
}
