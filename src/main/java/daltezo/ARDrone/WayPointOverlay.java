/*
 * Draws a map overlay of the drone's waypoints and turns map taps into waypoint or map tasks. It
 * keeps two parallel lists, marker items and Waypoint objects, and adds or removes entries in both
 * at the same index. Drawing reads mContext.waypoints and joins the positions with translucent
 * green lines. It then adds a rotated camera arrow for a nonzero heading and a marker at each
 * point, with a distinct marker for the current index. mContext.waypointTapFailed serves as a busy
 * flag: a tap sets it, and addWaypoint or an ignored tap clears it.
 */
package daltezo.ARDrone;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import app.drone.CanvasTransform;
import app.drone.DroneMap;
import app.drone.GeoPoint;
import app.drone.HostView;
import app.drone.MapItemOverlay;
import app.drone.MapPostThread;
import app.drone.MapTapTask;
import app.drone.MapUtils;
import app.drone.MarkerOverlay;
import app.drone.GeoBoundingBox;
import app.drone.TileDrawer;
import app.drone.Waypoint;
import app.drone.WaypointTapTask;

public class WayPointOverlay extends MapItemOverlay {
	static final String LOG_TAG = "WayPoint";
	
	// Map context
	public DroneMap mContext;
	
	// Threading functions and members
	public Handler uiThreadCallback = new Handler();

	/**
	 * True only when running on the thread that owns the main Looper.
	 */
	public boolean currentThreadIsUiThread() {
    	return (Looper.getMainLooper().getThread() == Thread.currentThread());
	}
	
	/**
	 * Runs the task at once on the main thread, otherwise hands it to a MapPostThread.
	 */
	public void postInUIThread(final Runnable function) {
		if (currentThreadIsUiThread())
			function.run();
		else {
			MapPostThread ui = new MapPostThread(mContext, function);
			ui.start();
		}
	}
	
	// Waypoint management
	private int mCurrentWaypoint = 0;
	private ArrayList<TileDrawer> mOverlayWaypoints = new ArrayList<TileDrawer>();
	private ArrayList<Waypoint> mWaypoints = new ArrayList<Waypoint>();
	
	// Bitmaps
	private Bitmap bmpOriginal, bmpActive, bmpCamera, bmResult;
	
	public WayPointOverlay(Drawable drawable, DroneMap map) {
		mContext = map;
		// All three source bitmaps are decoded once, here, and reused on every draw.
		bmpOriginal   = BitmapFactory.decodeResource (mContext.activity.getResources(), R.drawable.waypoint_marker);
		bmpActive     = BitmapFactory.decodeResource (mContext.activity.getResources(), R.drawable.active_waypoint_marker);
		bmpCamera     = BitmapFactory.decodeResource (mContext.activity.getResources(), R.drawable.camera_direction);
		// Twice the camera bitmap's size in each dimension, so the rotated arrow fits inside it.
		bmResult      = Bitmap.createBitmap(bmpCamera.getWidth() << 1, bmpCamera.getHeight() << 1, Bitmap.Config.ARGB_8888);
	}
	
    public void addOverlay(TileDrawer item, Waypoint wp) {
    	this.mOverlayWaypoints.add(item);
    	this.mWaypoints.add(wp);
    }
    
    protected TileDrawer createItem(int i) {
        return (this.mOverlayWaypoints.get(i));
    }

    public void removeItem(int index) {
    	this.mOverlayWaypoints.remove(index);
    	this.mWaypoints.remove(index);
    }
    
    public void removeAll() {
    	this.mOverlayWaypoints.clear();
    	this.mWaypoints.clear();
    }
    
    /**
     * Only records the index; draw compares it with each waypoint to pick the active marker.
     */
    public void currentWaypoint(int index) {
    	if(this.mCurrentWaypoint != index) {
    		this.mCurrentWaypoint = index;
    	}
    }

    /**
     * Returns false while input is locked, which lets the map-tap path decide what happens.
     * Otherwise it posts a WaypointTapTask and returns true.
     */
    protected boolean onTap(final int index) {
    	if(DroneMap.inputLocked) return false;
    	
    	this.postInUIThread(new WaypointTapTask(WayPointOverlay.this, index));
    	return true;
    }

	public void addWaypoint(Waypoint wp) {
	    GeoPoint point=new GeoPoint(wp.getLatitude(), wp.getLongitude());
	    addOverlay(new MarkerOverlay(point, mContext.activity.getResources().getDrawable(R.drawable.waypoint_marker)), wp);
	    // Adding a waypoint ends autonomous mode and clears the busy flag, so the next tap is
	    // handled.
	    this.mContext.onAutonomousEnded();
	    this.mContext.waypointTapFailed = false;
	}
    
	/**
	 * Handle a tap on the map
	 */
	public boolean onTap(final GeoPoint tap, HostView mapView) {
		android.util.Log.d(LOG_TAG, "Map onTap");

		// A tap arriving while the flag is still set is refused.
		if(this.mContext.waypointTapFailed) {
			android.util.Log.d(LOG_TAG, "Map in Tap");
			return false;
		}
		this.mContext.waypointTapFailed = true;
	    final double tapLatitude = tap.latitude;
        final double tapLongitude = tap.longitude;
        boolean retval = false;
        double distance;
        Location tapLoc = new Location("tap");
        tapLoc.setLatitude(tapLatitude);
        tapLoc.setLongitude(tapLongitude);
		
        // A tap close to an existing waypoint selects that waypoint
		for(int i = 0; i < this.mOverlayWaypoints.size(); i++) {
			// Note that the loop bound comes from mOverlayWaypoints while the positions come from
			// mContext.waypoints.
			distance = DroneMap.distanceBetween(this.mContext.waypoints.get(i), tapLoc);
			// A distance below 500, as returned by DroneMap.distanceBetween, counts as a hit on
			// that waypoint. Only the first hit is used.
			if(distance < 500.0) {
				retval = onTap(i);
				break;
			}
		}
		
		if(!retval) {
			// Pinches, locked input or a moving touch are not taps. In that case the pinch state
			// and busy flag are reset, and the tap is not consumed.
			if(this.mIsPinch || DroneMap.inputLocked || mapView.touchHandler.moving) {
				android.util.Log.d(LOG_TAG, "MapOverlay, ignoring onTap");
				this.mIsPinch = false;
				this.mContext.waypointTapFailed = false;
				return false;
			}
			// Anything that is not a waypoint hit becomes a map tap task run on the UI thread.
			this.mContext.runOnUiThread(new MapTapTask(this.mContext, tap));
		}
		
		return true;
	}
	
	private boolean mIsPinch;
	
	public int size() {
		return this.mOverlayWaypoints.size();
	}
	
	
	@Override
	public void draw(GeoBoundingBox bbox, byte drawZoomLevel, Canvas canvas) {
		// Longitude maps linearly onto the world width. With a map size of 1024, longitude 0 lands
		// at x 512. Subtracting the bounding box's west/north corner puts that corner at canvas
		// (0,0).
		final double originPixelX  = (bbox.minLongitude + 180) / 360 * MapUtils.mapSize(drawZoomLevel);
		final double originPixelY = MapUtils.latitudeToY(bbox.maxLatitude, drawZoomLevel);
        if(this.mContext.waypoints.size() > 0) {
        	Paint paint = new Paint();
        	paint.setAntiAlias(true);
        	paint.setStrokeWidth(5);
    		paint.setARGB(120, 0, 255, 0);
    		
    		// Draw lines between waypoints
    		Point prevPoint = null;
    		
    		for(int i = 0; i < this.mContext.waypoints.size(); i++) {
    			/****************        Draw Lines        ****************/
    			Point currentPoint  = new Point();
                currentPoint.x = (int) (((this.mContext.waypoints.get(i).getLongitude() + 180) / 360 * MapUtils.mapSize(drawZoomLevel)) - originPixelX);
                currentPoint.y = (int) (MapUtils.latitudeToY(this.mContext.waypoints.get(i).getLatitude(), drawZoomLevel) - originPixelY);
    			if(prevPoint != null) {
    				canvas.drawLine(prevPoint.x, prevPoint.y, currentPoint.x, currentPoint.y, paint);
    			}
				prevPoint = currentPoint;

    			/****************        Draw Marker        ****************/
				Paint dispPaint = new Paint();
				dispPaint.setAlpha(200);
				// Draw camera heading
				try {
					// The size check keeps the index inside mWaypoints, because the loop runs over
					// mContext.waypoints.
					if(i < this.mWaypoints.size() && this.mWaypoints.get(i).heading != 0) {
						// bmResult is shared across waypoints, so it is cleared before each arrow
						// is drawn.
						bmResult.eraseColor(0);
						Canvas cs = new Canvas(bmResult);
						CanvasTransform canWrapper = new CanvasTransform();
						canWrapper.canvas = cs;
						canWrapper.rotate(this.mWaypoints.get(i).heading, bmpCamera.getWidth(), bmpCamera.getHeight());
						// Offsetting by half the camera size centers it inside the doubled bitmap.
						canWrapper.drawBitmap(bmpCamera, bmpCamera.getWidth()/2, bmpCamera.getHeight()/2, null );
						// Shifting by the full camera size places bmResult's center on the
						// waypoint.
						canvas.drawBitmap(bmResult, currentPoint.x-bmpCamera.getWidth(), currentPoint.y-bmpCamera.getHeight(), null );
					}
				} catch (Exception e) {
					android.util.Log.e(LOG_TAG, "Camera draw failed");
				}
    			
    			if(i == this.mCurrentWaypoint) {
    				// Markers are anchored at bottom-center, so the pin's tip sits on the
    				// waypoint.
    				canvas.drawBitmap(this.bmpActive, currentPoint.x-bmpActive.getWidth()/2, currentPoint.y-bmpActive.getHeight(), dispPaint);
    			} else {
    				canvas.drawBitmap(this.bmpOriginal, currentPoint.x-bmpOriginal.getWidth()/2, currentPoint.y-bmpOriginal.getHeight(), dispPaint);
    			}
    		}
        }
	}
}
