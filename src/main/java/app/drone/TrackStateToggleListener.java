/*
 * Switch listener that sets the shared tracking flag. Turning tracking on clears the stored tracks
 * and removes the listener's current polyline from the map.
 */
package app.drone;

import android.os.RemoteException;
import android.util.Log;
import android.widget.CompoundButton;

final class TrackStateToggleListener implements CompoundButton.OnCheckedChangeListener {
	private ServiceMapPanelTask controller = null;
	
	TrackStateToggleListener(ServiceMapPanelTask controller) {
		this.controller = controller;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		try {
			TrackState.trackingEnabled = checked;

        	if (TrackState.trackingEnabled) {
        		// Locks tracks so that clearing the list and dropping the line cannot interleave
        		// with other code that synchronizes on the same list.
        		synchronized (TrackState.tracks) {
        			TrackState.tracks.clear();
        			
        			TrackState.TrackStateListener trackListener = this.controller.owner.trackListener;
        			if (trackListener.connection != null) {
        				Polyline connection = trackListener.connection;
        				try {
        					connection.remote.remove();
        				} catch (RemoteException e) {
        					throw new ApiException.ParcelOverreadException(e);
        				}
        				// Set to null so a later toggle does not try to remove the same line
        				// again.
        				trackListener.connection = null;
        			}
        		}
        	}
		} catch (Exception ex) {
			// Any failure is only logged, and the tracking flag may already have changed.
			Log.e("ARDroneMap", "Failed to update track state", ex);
		}

	}
}
