/*
 * Click handler that asks the panel controller's map owner to hide the panel.
 */
package app.drone;

import android.view.View;

final class HideClickListener implements View.OnClickListener {
	private ServiceMapPanelTask controller = null;
	
	HideClickListener(ServiceMapPanelTask controller) {
		this.controller = controller;
	}
	
	@Override
	public final void onClick(View v) {
		this.controller.owner.hidePanel();
	}
}
