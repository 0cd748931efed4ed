package app.drone;

import android.view.View;

final class HideClickListener implements View.OnClickListener {
	private MapController controller = null;
	
	HideClickListener(MapController controller) {
		this.controller = controller;
	}
	
	@Override
	public final void onClick(View v) {
		// Closes the map panel.
		this.controller.map.hidePanel();
	}
}
