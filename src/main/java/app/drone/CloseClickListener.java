package app.drone;

import android.view.View;

/**
 * The map panel's CloseMap button: hides the map.
 */
final class CloseClickListener implements View.OnClickListener {
	private final ServiceMapPanelTask panel;

	CloseClickListener(ServiceMapPanelTask panel) {
		this.panel = panel;
	}

	@Override
	public final void onClick(View v) {
		// Turns autonomous mode off first, then hides the map panel.
		panel.owner.onAutonomousToggled(false);
		panel.owner.setActive(false);
	}
}
