package app.drone;

import daltezo.ARDrone.Map;

/**
 * One step of the autonomous flight loop, posted every 100 ms while it runs.
 */
public final class AutonomousTask implements Runnable {
	private Map map;

	public AutonomousTask(Map map) {
		this.map = map;
	}

	@Override
	public final void run() {
		// One tick per run. This runnable does not post itself again.
		map.autonomousTick();
	}
}
