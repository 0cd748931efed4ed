/*
 * Holds back actions until a target delegate exists. While target is null, enqueue queues the
 * action, merges any given Bundle into savedState and calls load with a callback bound to this
 * queue. Once target is set, actions run at once.
 */
package app.drone;

import android.os.Bundle;

import java.util.LinkedList;

public abstract class LoadQueue<T extends Delegate>
{
    public T target;
    public LinkedList<PendingAction> pending;
    public Bundle savedState;

    private final Delegate.Callback restoreCallback = new Delegate.Callback(this);

    public interface PendingAction
    {
        int getPriority();
        void run();
    }

    public abstract void load(Delegate.Callback result);

    public final void cancelFrom(final int minimum)
    {
        // This trims from the tail and stops at the first action below the threshold. For example,
        // with priorities [3, 1, 4] and a minimum of 2, only 4 is removed. The queue must already
        // exist.
        while (!pending.isEmpty() && pending.getLast().getPriority() >= minimum)
            this.pending.removeLast();
    }

    public final void enqueue(Bundle state, PendingAction action)
    {
        if (this.target != null)
        {
            action.run();
            return;
        }

        if (this.pending == null)
            this.pending = new LinkedList<>();

        this.pending.add(action);

        if (state != null)
        {
            if (this.savedState == null)
                this.savedState = (Bundle)state.clone();
            else
                this.savedState.putAll(state);
        }

        this.load(this.restoreCallback);
    }
}
