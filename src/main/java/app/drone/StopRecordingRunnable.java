package app.drone;

import daltezo.ARDrone.Map;

/**
 * After the GPS recording stopped: resets the autonomous buttons and shows the GPS texts, on the
 * UI thread.
 */
public final class StopRecordingRunnable implements Runnable {
	private Map map;

	public StopRecordingRunnable(Map map) {
		this.map = map;
	}

	@Override
	public final void run() {
		// The paused state is cleared before the buttons are updated, so they show it cleared.
		Map.clearAutonomousPaused(map);
		Map.updateAutonomousButtons(map);
		Map.updateGpsTexts(map);
	}
}
