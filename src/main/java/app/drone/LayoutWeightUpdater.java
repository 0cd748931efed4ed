/*
 * Gives the map layout weight 6 and the video layout weight 4, splitting the screen between them.
 * It then starts a WaypointLoader thread when the map has waypoints loaded, clears the autonomous
 * paused state and refreshes the autonomous-mode buttons. It changes views, so it must run on the
 * UI thread.
 */
package app.drone;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import daltezo.ARDrone.Map;
import daltezo.ARDrone.R;

public final class LayoutWeightUpdater implements Runnable {
	private Map map;

	public LayoutWeightUpdater(Map map) {
		this.map = map;
	}

	public final void run() {
		RelativeLayout mapLayout = (RelativeLayout) this.map.activity.findViewById(R.id.mapLayout);
		LinearLayout.LayoutParams layoutParms = (LinearLayout.LayoutParams) mapLayout.getLayoutParams();
		layoutParms.weight = 6.0F;
		mapLayout.setLayoutParams(layoutParms);
		FrameLayout videoLayout = (FrameLayout) this.map.activity.findViewById(R.id.videoLayout);
		layoutParms = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
		layoutParms.weight = 4.0F;
		videoLayout.setLayoutParams(layoutParms);
		videoLayout.invalidate();
		mapLayout.invalidate();
		if (this.map.waypointsLoaded) {
			WaypointLoader initThread = new WaypointLoader(this.map);
			initThread.start();
		}

		Map.clearAutonomousPaused(this.map);
		Map.updateAutonomousButtons(this.map);
	}
}
