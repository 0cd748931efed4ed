/*
 * Switch listener that passes the checked state to the map's GPS setting; either panel controller
 * type can supply the map.
 */
package app.drone;

import android.util.Log;
import android.widget.CompoundButton;

import daltezo.ARDrone.Map;

final class GpsToggleListener implements CompoundButton.OnCheckedChangeListener {
	
	private Map map = null;
	
	GpsToggleListener(MapViewPanelTask controller) {
		this.map = controller.mapActivity;
	}

	GpsToggleListener(ServiceMapPanelTask panel) {
		this.map = panel.owner;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		try {
			this.map.setGpsEnabled(checked);
		} catch (Exception ex) {
			Log.e("ARDroneMap", "Failed to update GPS state", ex);
		}
	}
}
