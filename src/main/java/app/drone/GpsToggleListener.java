package app.drone;

import android.util.Log;
import android.widget.CompoundButton;

final class GpsToggleListener implements CompoundButton.OnCheckedChangeListener {
	
	private MapController controller = null;
	
	GpsToggleListener(MapController controller) {
		this.controller = controller;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		try {
			// Any failure is logged rather than thrown back into the view callback.
			this.controller.map.setGpsEnabled(checked);
		} catch (Exception ex) {
			Log.e("ARDroneMap", "Failed to update GPS state", ex);
		}
	}
}
