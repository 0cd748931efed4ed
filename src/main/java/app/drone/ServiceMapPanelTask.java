/*
 * Shows or hides the map panel, depending on the flag given at construction. Hiding stops location
 * updates, clears the shared setup flag and destroys the static map facade, so the next show
 * builds everything again. Showing makes the panel visible and then, at most once per 100 ms, sets
 * up the map, location tracking and panel controls if they aren't set up yet, and refreshes the
 * map. It changes views, so it must run on the UI thread; failures are logged.
 */
package app.drone;

import android.content.Context;
import android.location.LocationManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import daltezo.ARDrone.Map;
import daltezo.ARDrone.R;

final class ServiceMapPanelTask implements Runnable {
	final TrackState owner;
	private boolean show;
	final TrackState locationListener;

	ServiceMapPanelTask(TrackState owner, boolean show, TrackState locationListener) {
		this.owner = owner;
		this.show = show;
		this.locationListener = locationListener;
	}

	@Override
	public final void run() {
		try {
			Log.d("ARDroneMap", "updateMap: " + this.show);
			if (!this.show) {
				this.owner.mapVisible = false;
				// Updates are only requested during setup, so they are removed only if setup
				// completed.
				if (TrackState.mapSetUp && this.owner.locationManager != null) {
					this.owner.locationManager.removeUpdates(this.locationListener);
				}

				TrackState.mapSetUp = false;
				if (TrackState.mapFacade != null) {
					TrackState.mapFacade.delegate.destroy();
					// Nulling the facade makes the next show fetch a fresh one from the fragment.
					TrackState.mapFacade = null;
				}

				RelativeLayout mapLayout = this.owner.activity.findViewById(R.id.mapLayout);
				mapLayout.setVisibility(View.GONE);
				VideoFragment videoFragment = (VideoFragment) ((FlightActivityBase)this.owner.activity).fragmentManager.findFragmentById(R.id.mapView2);
				if (videoFragment.videoView != null) {
					videoFragment.videoView.setVisibility(View.GONE);
				}

			} else {
				RelativeLayout mapLayout = this.owner.activity.findViewById(R.id.mapLayout);
				mapLayout.setVisibility(View.VISIBLE);
				VideoFragment videoFragment = (VideoFragment) ((FlightActivityBase) this.owner.activity).fragmentManager.findFragmentById(R.id.mapView2);
				if (videoFragment.videoView != null) {
					videoFragment.videoView.setVisibility(View.VISIBLE);
				}

				// uptimeMillis is monotonic, so the throttle isn't affected by wall-clock changes.
				// A call at 1000 ms after one at 950 ms returns here, with the panel already made
				// visible but without a refresh.
				long lastMapUpdate = SystemClock.uptimeMillis();
				if (lastMapUpdate - TrackState.lastMapUpdate < 100L) {
					return;
				}

				TrackState.lastMapUpdate = lastMapUpdate;
				if (!TrackState.mapSetUp) {
					
					try {
							if (TrackState.mapFacade == null) {
			                    VideoFragment videoFragment2 = (VideoFragment)((FlightActivityBase) this.owner.activity).fragmentManager.findFragmentById(R.id.mapView2);
			                    TrackState.mapFacade = videoFragment2.getMap();
			                }
			                // Setup leaves mapSetUp false here, so a later show retries.
			                if(TrackState.mapFacade == null) {
			                	Log.e("ARDroneMap", "Map view not found");
			                	return;
			                }
			                
			                TrackState.satellite = false;
			                // Every setup starts in non-satellite mode, and the checkbox below is
			                // synced to it.
			                TrackState.applySatellite(this.owner, TrackState.satellite);
			                
			                
							MapFacade map = TrackState.mapFacade;
							UiSettings uiSettings = map.getUiSettings();
	
							uiSettings.setZoomControlsEnabled(false);
							map.setOnMapClickListener(this.locationListener == null ? null : new MapClickAdapter(map, this.locationListener));
							this.owner.mapListener = this.owner.new MapListener();
							this.owner.waypointManager = new MapFacade.WaypointManager(this.locationListener, TrackState.mapFacade);
							if (this.owner.myLocationEnabled) {
								map.setMyLocationEnabled(true);
								map.setLocationSource(this.locationListener == null ? null : new LocationListenerAdapter(map, this.locationListener));
								this.owner.locationManager = (LocationManager)this.owner.activity.getSystemService(Context.LOCATION_SERVICE);
								if (this.owner.locationManager != null) {
									// Asks for GPS fixes with a minimum interval of 500 ms and a
									// minimum distance of 1 m.
									this.owner.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500L, 1F, this.locationListener);
								}
							}

							// Set last, so an exception anywhere above leaves the map unset and
							// the catch returns before the controls are wired; the next show
							// retries the whole setup.
							TrackState.mapSetUp = true;
					}
					catch (Exception e)
					{
						Log.e("ARDroneMap", "ARDrone. Failed to display map!");
						return;
					}
                    
                    

					// Controls are wired only on the call that completes setup, not on every
					// refresh.
					CheckBox showSatellite = this.owner.activity.findViewById(R.id.showSatellite);
					// The checked state is set before the new listener is attached, so this
					// initial value is not passed to it.
					showSatellite.setChecked(TrackState.satellite);
					showSatellite.setOnCheckedChangeListener(new SatelliteToggleListener(this));

					CheckBox compassRotate = this.owner.activity.findViewById(R.id.compassRotate);
					compassRotate.setOnCheckedChangeListener(new CompassToggleListener(this));

					CheckBox showTrack = this.owner.activity.findViewById(R.id.showTrack);
					showTrack.setOnCheckedChangeListener(new TrackStateToggleListener(this));

					CheckBox showGPS = this.owner.activity.findViewById(R.id.showGPS);
					showGPS.setChecked(this.owner.gpsEnabled);
					showGPS.setOnCheckedChangeListener(new GpsToggleListener(this));

					ImageButton autonomous = this.owner.activity.findViewById(R.id.Autonomous);
					Map.setButtonIcon(this.owner.activity, true, autonomous, R.drawable.auto);
					autonomous.setOnClickListener(new ActionClickListener(this));

					ImageButton groundControl = this.owner.activity.findViewById(R.id.GroundControl);
					Map.setButtonIcon(this.owner.activity, true, groundControl, R.drawable.planner);
					groundControl.setOnClickListener(new ShowClickListener(this));

					ImageButton start = this.owner.activity.findViewById(R.id.Waypoints);
					Map.setButtonIcon(this.owner.activity, true, start, R.drawable.waypoint);
					start.setOnClickListener(new HideClickListener(this));


					ImageButton closeMap = this.owner.activity.findViewById(R.id.CloseMap);
					Map.setButtonIcon(this.owner.activity, true, closeMap, R.drawable.exit);
					closeMap.setOnClickListener(new CloseClickListener(this));
				}

				// Set after setup, so a throttled or failed call returns without marking the map
				// visible.
				this.owner.mapVisible = true;
				this.owner.refreshMap();
			}

		} catch (Exception e) {
			Log.e("ARDroneMap", "Failed to update Map", e);
		}

	}
}
