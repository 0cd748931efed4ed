package app.drone;

import android.util.Log;
import android.widget.CompoundButton;

import daltezo.ARDrone.R;

/**
 * This click listener handles toggling the rotation based on the compass.
 */
final class CompassRotateListener implements CompoundButton.OnCheckedChangeListener {
	/**
	 * The {@link MapViewPanelTask} that created this listener.
	 */
	private MapViewPanelTask parent;

	/**
	 * Constructor for an instance of the listener
	 *
	 * @param parent The {@link MapViewPanelTask} that
	 *               executes this instance.
	 */
	CompassRotateListener(MapViewPanelTask parent) {
		this.parent = parent;
	}
	@Override
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		try {
			// The static flag is set before the view lookup, so it holds even if a later step
			// throws.
			DroneMap.compassRotate = isChecked;
			final DiagonalLayout mapView = (DiagonalLayout) parent.mapActivity.activity.findViewById(R.id.mapView);
			mapView.rotated = isChecked;
			//focus a new position also when selected
			if (isChecked) {
				// When rotation is turned on, the map recentres on the last fix. With no fix, the
				// position stays as it is.
				if (parent.mapActivity.lastLocation != null) {
					final GeoPoint p = new GeoPoint(parent.mapActivity.lastLocation.getLatitude(),
							parent.mapActivity.lastLocation.getLongitude());
					parent.mapActivity.mapView.controller.setCenter(p);
					parent.mapActivity.mapView.controller.view.redraw();
				}
			}
			// Only turning rotation off requests a layout. Turning it on redraws through the
			// recentre above.
			if (!isChecked) {
				mapView.requestLayout();
			}
		}
		catch (final Exception e) {
			Log.e("ARDroneMap", "Failed to update compass state", e);
		}
	}
}
