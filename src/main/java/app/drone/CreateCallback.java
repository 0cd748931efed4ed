/*
 * Queues the map fragment's inflation step so that, once the delegate is loaded, the activity,
 * arguments and saved state captured here are passed to its onInflate.
 */
package app.drone;

import android.app.Activity;
import android.os.Bundle;

/**
 * The map fragment's inflation from a layout, for its delegate.
 */
final class CreateCallback implements LoadQueue.PendingAction {
	private final BaseFragment.DelegateLoader loader;
	private final Activity activity;
	private final Bundle arguments;
	private final Bundle savedInstanceState;

	CreateCallback(BaseFragment.DelegateLoader loader, Activity activity, Bundle arguments, Bundle savedInstanceState) {
		this.loader = loader;
		this.activity = activity;
		this.arguments = arguments;
		this.savedInstanceState = savedInstanceState;
	}

	@Override
	public final int getPriority() {
		// InflateCallback uses priority 2.
		return 0;
	}

	@Override
	public final void run() {
		loader.target.onInflate(activity, arguments, savedInstanceState);
	}
}
