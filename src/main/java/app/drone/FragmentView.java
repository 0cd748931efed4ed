package app.drone;

import android.view.View;

/**
 * Finds views in a fragment's view.
 */
public interface FragmentView {
	View findView(int id);
}
