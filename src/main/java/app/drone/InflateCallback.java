package app.drone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The map fragment's view: puts the map's view from the delegate into the fragment's layout, in
 * place of what the layout showed until then.
 */
final class InflateCallback implements LoadQueue.PendingAction {
	private final BaseFragment.DelegateLoader loader;
	private final FrameLayout layout;
	private final LayoutInflater inflater;
	private final ViewGroup container;
	private final Bundle savedInstanceState;

	/**
	 * Keeps onCreateView's arguments so they can be replayed when the queue runs this action.
	 */
	InflateCallback(BaseFragment.DelegateLoader loader, FrameLayout layout, LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		this.loader = loader;
		this.layout = layout;
		this.inflater = inflater;
		this.container = container;
		this.savedInstanceState = savedInstanceState;
	}

	@Override
	public final int getPriority() {
		return 2;
	}

	@Override
	public final void run() {
		// Clearing first leaves the map's view as the layout's only child, instead of stacking it
		// over the old content.
		layout.removeAllViews();
		layout.addView(loader.target.onCreateView(inflater, container, savedInstanceState));
	}
}
