package app.drone;

import daltezo.ARDrone.Map;

/**
 * Resets the autonomous buttons and texts of the map panel, on the UI thread.
 */
public final class AutonomousEndRunnable implements Runnable {
	private Map map;

	public AutonomousEndRunnable(Map map) {
		this.map = map;
	}

	@Override
	public final void run() {
		// The paused state is cleared first, so the buttons are updated from the reset state.
		Map.clearAutonomousPaused(map);
		Map.updateAutonomousButtons(map);
	}
}
