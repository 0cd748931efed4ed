package app.drone;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * Base activity of the flight screen. It keeps the activity's fragment manager in
 * fragmentManager, through which the map panel's fragments are found and restored.
 */
public class FlightActivityBase extends Activity {

	public FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, so subclasses that call super first can use it.
		fragmentManager = getFragmentManager();
	}
}
