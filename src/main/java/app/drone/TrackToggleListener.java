package app.drone;

import android.util.Log;
import android.widget.CompoundButton;

import daltezo.ARDrone.R;

/**
 * This click listener handles toggling the track the AR.Drone took to get to its current position. It clears the
 * track when it is switched on.
 */
final class TrackToggleListener implements CompoundButton.OnCheckedChangeListener {
	/**
	 * The {@link MapViewPanelTask} that created this listener.
	 */
	private MapViewPanelTask parent;

	/**
	 * Constructor for an instance of the listener
	 *
	 * @param parent The {@link MapViewPanelTask} that
	 * executes this instance.
	 */
	TrackToggleListener(MapViewPanelTask parent) {
		this.parent = parent;
	}
	@Override
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		try {
			// Turning the track on drops the old points. Turning it off keeps them.
			DroneMap.recordTrail = isChecked;
			if (DroneMap.recordTrail) {
				// The list is cleared while holding its own monitor. Code that locks on the same
				// list never sees a half-cleared list.
				synchronized (DroneMap.trail) {
					DroneMap.trail.clear();
				}
			}
			((DiagonalLayout) parent.mapActivity.activity.findViewById(R.id.mapView)).requestLayout();
		}
		catch (final Exception e) {
			Log.e("ARDroneMap", "Failed to update track state", e);
		}
	}
}
