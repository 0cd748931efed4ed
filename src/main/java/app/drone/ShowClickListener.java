/*
 * Click handler that asks the panel controller's map owner to show the panel.
 */
package app.drone;

import android.view.View;

final class ShowClickListener implements View.OnClickListener {
	private ServiceMapPanelTask controller = null;
	
	ShowClickListener(ServiceMapPanelTask controller) {
		this.controller = controller;
	}

	@Override
	public final void onClick(View v) {
		this.controller.owner.showPanel();
	}
}
