package app.drone;

import android.view.View;

/**
 * The map panel's Autonomous button: the autonomous-mode dialog.
 */
final class AutonomousClickListener implements View.OnClickListener {
	private WaypointsUpdatedEvent owner;

	AutonomousClickListener(WaypointsUpdatedEvent owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		this.owner.mapActivity.showAutonomousModeDialog();
	}
}
