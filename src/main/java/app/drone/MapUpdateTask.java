/*
 * Runnable that refreshes the GPS texts and the autonomous buttons only when their flags are set,
 * clearing each flag before refreshing, and then clears the pending-dispatch flag.
 */
package app.drone;

import daltezo.ARDrone.Map;

public final class MapUpdateTask implements Runnable {
	private Map map;

	public MapUpdateTask(Map map) {
		this.map = map;
	}
	
	@Override
	public final void run() {
		if (Map.isLocationChanged(this.map)) {
			Map.clearLocationChanged(this.map);
			Map.updateGpsTexts(this.map);
		}

		if (Map.isAutonomousDirty(this.map)) {
			Map.clearAutonomousDirty(this.map);
			Map.updateAutonomousButtons(this.map);
		}

		Map.clearDispatchPending(this.map);
	}
}
