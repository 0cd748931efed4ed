package app.drone;

import android.view.View;

/**
 * The map panel's Autonomous button: the autonomous-mode dialog.
 */
final class AutonomousClickListener implements View.OnClickListener {
	private MapViewPanelTask owner;

	AutonomousClickListener(MapViewPanelTask owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		// This only opens the dialog. No mode is changed here.
		this.owner.mapActivity.showAutonomousModeDialog();
	}
}
