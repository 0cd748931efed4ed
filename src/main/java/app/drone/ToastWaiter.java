package app.drone;

import android.text.format.Time;
import android.util.Log;

import org.acra.ACRA;
import org.acra.ErrorReporter;

/**
 * Thread that waits for a Toast to end and then notifies the ErrorReporter.
 */
public final class ToastWaiter extends Thread {
    /**
     * The ACRA error reporter.
     */
    private ErrorReporter reporter;

    /**
     * Creates a new Toast waiter.
     */
    public ToastWaiter(ErrorReporter errorReporter) {
        super();
        this.reporter = errorReporter;
    }

    @Override
    public final void run() {
        Time time = new Time();
        Time time2 = new Time();
        time.setToNow();

        final long startTime = time.toMillis(false);
        long elapsedTime = 0;
        long duration = 3000L;
        // Waits at least 3000 ms of wall-clock time. An interrupt does not end the wait; the loop
        // sleeps the full duration again. An interrupt at 1 s therefore gives about 4 s in total.
        while (elapsedTime < duration) {
            try {
                Thread.sleep(duration);
            } catch (InterruptedException e) {
                Log.d(ACRA.LOG_TAG, "Interrupted while waiting for Toast to end.", e);
            }

            time2.setToNow();
            elapsedTime = time2.toMillis(false) - startTime;
        }

        // Toast wait has ended
        ErrorReporter.endToastWait();
    }
}
