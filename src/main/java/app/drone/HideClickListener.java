package app.drone;

import android.view.View;

final class HideClickListener implements View.OnClickListener {
	private SettingsPanel controller = null;
	
	HideClickListener(SettingsPanel controller) {
		this.controller = controller;
	}
	
	@Override
	public final void onClick(View v) {
		// Closes the map panel.
		this.controller.owner.hidePanel();
	}
}
