/*
 * Wraps the delegate's onCreate as a queued action of priority 1, lower than StartCallback's 4,
 * and replays it with the bundle captured at construction.
 */
package app.drone;

import android.os.Bundle;

/**
 * The map fragment's creation, for its delegate.
 */
final class StateCallback implements LoadQueue.PendingAction {
	private final BaseFragment.DelegateLoader loader;
	/**
	 * Held until run so the delegate receives the same saved state the fragment got, null on a
	 * first creation.
	 */
	private final Bundle savedInstanceState;

	StateCallback(BaseFragment.DelegateLoader loader, Bundle savedInstanceState) {
		this.loader = loader;
		this.savedInstanceState = savedInstanceState;
	}

	@Override
	public final int getPriority() {
		return 1;
	}

	@Override
	public final void run() {
		loader.target.onCreate(savedInstanceState);
	}
}
