/*
 * Adapts a CallbackTarget to Runnable, so each run() call invokes the target's onCallback once.
 */
package app.drone;

final class CallbackRunner implements Runnable {
    private CallbackTarget callback;

    CallbackRunner(CallbackTarget target) {
        this.callback = target;
    }

    public final void run() {
        this.callback.onCallback();
    }
}
