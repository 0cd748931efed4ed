package app.drone;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import daltezo.ARDrone.Map;

/**
 * Hands the phone's compass heading (orientation sensor, degrees) to the map, which turns its
 * view by it when compass rotation is on.
 */
public final class MapEventListener implements SensorEventListener {
	/**
	 * The listener only holds the map and never replaces it, so one listener serves one map.
	 */
	private Map map;

	public MapEventListener(Map map) {
		this.map = map;
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		// For the orientation sensor, values[0] is the azimuth in degrees.
		map.setCompassHeading(event.values[0]);
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
