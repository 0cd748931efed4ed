/*
 * Wraps the delegate's onStart as a queued action of priority 4, against StateCallback's 1; run
 * forwards to the loader's target.
 */
package app.drone;

/**
 * The map fragment's start, for its delegate.
 */
final class StartCallback implements LoadQueue.PendingAction {
	private final BaseFragment.DelegateLoader loader;

	StartCallback(BaseFragment.DelegateLoader loader) {
		this.loader = loader;
	}

	@Override
	public final int getPriority() {
		return 4;
	}

	@Override
	public final void run() {
		loader.target.onStart();
	}
}
