/*
 * Click handler that asks the map owner of the given panel controller to center the map on the
 * current location.
 */
package app.drone;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
	private ServiceMapPanelTask controller = null;
	
	ActionClickListener(ServiceMapPanelTask controller) {
		this.controller = controller;
	}

	@Override
	public final void onClick(View v) {
		this.controller.owner.centerOnLocation();
	}
}
