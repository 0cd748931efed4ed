package app.drone;

import android.widget.CompoundButton;

/**
 * The compassRotate checkbox of the map panel: while it is checked the camera turns with the
 * phone's compass, otherwise with the drone's heading.
 */
final class CompassToggleListener implements CompoundButton.OnCheckedChangeListener {
	private final ServiceMapPanelTask panel;

	CompassToggleListener(ServiceMapPanelTask panel) {
		this.panel = panel;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		// This is a static TrackState field, so the choice is shared by every map panel, not kept
		// per panel.
		TrackState.compassRotate = checked;
	}
}
