/*
 * Shows the device's current position on a map as a marker plus a translucent accuracy circle, fed
 * by Android location updates. startUpdates subscribes this object to the best enabled
 * fine-accuracy provider. Each new location moves both sub-overlays and sets the circle's radius,
 * and draw renders them only while subscribed. Each location and stopUpdates flag the map state
 * for redraw and notify its monitor. enableFollow arms a one-time recentring on the next location.
 */
package app.drone;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public final class LocationOverlay implements LocationListener, Overlay {
  /**
   * Set by enableFollow and cleared by the next location, which recentres the map once.
   */
  private boolean followMode;
  private Location lastLocation;
  /**
   * True between a successful startUpdates and the next stopUpdates; draw shows nothing while it
   * is false.
   */
  private boolean listening;

  private final LocationManager locationManager;

  private final HostView mapView;

  /** Circle representing the accuracy of current location */
  private final AccuracyOverlay accuracyCircle;

  /** Map marker indicating the current location. */
  private final MarkerOverlay marker;

  public LocationOverlay(Activity activity, HostView mapView, Drawable drawable) {
    // Use default colors for accuracy circle.
    this(activity, mapView, drawable, createFillPaint(), createOutlinePaint());
  }

  private LocationOverlay(
      Activity activity, HostView mapView, Drawable drawable, Paint fill, Paint outline) {
    this.mapView = mapView;
    locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    // Both sub-overlays start without a point, and the circle also starts with radius 0 until the
    // first location arrives.
    marker = new MarkerOverlay(null, drawable);
    accuracyCircle = new AccuracyOverlay(null, 0, fill, outline);
  }

  private static Paint createFillPaint() {
    Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    fill.setStyle(Paint.Style.FILL);
    fill.setColor(Color.BLUE);
    fill.setAlpha(48);
    return fill;
  }

  private static Paint createOutlinePaint() {
    Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    outline.setStyle(Paint.Style.STROKE);
    outline.setColor(Color.BLUE);
    outline.setAlpha(128);
    outline.setStrokeWidth(2.0F);
    return outline;
  }

  public synchronized void stopUpdates() {
    if (listening) {
      listening = false;
      locationManager.removeUpdates(this);
      // Wake the thread waiting on the map state.
      MapState mapState = mapView.mapState;
      // The flag is set before notifying so the woken thread sees that a redraw is needed; notify
      // must run while holding the map state's monitor.
      mapState.needsRedraw = true;
      synchronized (mapState) {
        mapState.notify();
      }
    }
  }

  @Override
  public synchronized void draw(GeoBoundingBox bbox, byte zoomLevel, Canvas canvas) {
    if (!listening) {
      return; // No position to show.
    }
    // The longitude maps linearly onto the world width at this zoom: longitude 0 gives half of
    // mapSize. The point is the box's upper-left corner, the canvas origin.
    double left = (bbox.minLongitude + 180.0) / 360.0 * MapUtils.mapSize(zoomLevel);
    double top = MapUtils.latitudeToY(bbox.maxLatitude, zoomLevel);
    Point2D point2d = new Point2D(left, top);
    // The circle is drawn first so the marker is painted on top of it.
    accuracyCircle.drawTile(zoomLevel, canvas, point2d);
    marker.drawTile(zoomLevel, canvas, point2d);
  }

  public synchronized boolean enableFollow() {
    if (startUpdates()) {
      followMode = true;
      return true;
    }
    return false;
  }

  @Override
  public void onLocationChanged(Location location) {
    synchronized (this) {
      lastLocation = location;
      GeoPoint point =
          new GeoPoint(
              location.getLatitude(),
              location.getLongitude()
              );
      marker.setPoint(point);
      accuracyCircle.setPoint(point);
      accuracyCircle.setRadius(location.getAccuracy());
      // Follow mode is used up here, so only the first location after enableFollow recentres the
      // map; the controller's location overlay then has enableFollow called on it.
      if (followMode) {
        followMode = false;
        mapView.controller.setCenter(point);
        mapView.controller.locationOverlay.enableFollow();
      }
    }
    // Wake the thread waiting on the map state.
    MapState mapState = mapView.mapState;
    mapState.needsRedraw = true;
    synchronized (mapState) {
      mapState.notify();
    }
  }

  @Override
  public void onProviderDisabled(String provider) {
    startUpdates();
  }

  @Override
  public void onProviderEnabled(String provider) {
    startUpdates();
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {}

  private synchronized boolean startUpdates() {
    // Stopping first avoids registering this listener twice and resets listening, so a failed
    // provider lookup leaves updates off.
    stopUpdates();
    Criteria criteria = new Criteria();
    criteria.setAccuracy(Criteria.ACCURACY_FINE);
    String provider = locationManager.getBestProvider(criteria, /* enabledOnly = */ true);
    if (provider == null) {
      return false; // No location providers present or enabled.
    }
    // Minimum interval 1000 ms and minimum distance 0 m: updates are requested about once a second
    // regardless of movement.
    locationManager.requestLocationUpdates(provider, 1000, 0, this);
    listening = true;
    return true;
  }
}
