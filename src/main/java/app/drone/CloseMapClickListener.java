package app.drone;

import android.view.View;

/**
 * The map panel's CloseMap button: hides the map.
 */
final class CloseMapClickListener implements View.OnClickListener {
	private MapViewPanelTask owner;

	CloseMapClickListener(MapViewPanelTask owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		// Reports autonomous mode off before hiding the map, like CloseClickListener.
		this.owner.mapActivity.onAutonomousToggled(false);
		this.owner.mapActivity.setActive(false);
	}
}
