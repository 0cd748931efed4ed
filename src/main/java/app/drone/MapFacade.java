/*
 * Wraps a remote map delegate, turning each RemoteException into an unchecked
 * ApiException.ParcelOverreadException and wrapping returned remote handles in local Circle,
 * Marker, Polyline and TileOverlay objects. WaypointManager builds on the facade to show
 * waypoints. Parallel lists of positions and Waypoint infos drive one marker per point, with a
 * distinct hue for the selected one, plus a heading circle per point and a polyline joining them.
 * refresh rebuilds all of these from the lists. A marker click writes the clicked position back
 * into the lists and the host's waypoints, saves them and rebuilds the route.
 */
package app.drone;

import android.location.Location;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

import daltezo.ARDrone.Map;

public final class MapFacade {
  public IMapDelegate delegate;
  private UiSettings uiSettings;

  public MapFacade() {}

  protected MapFacade(IMapDelegate delegate) {
    if (delegate == null) {
      throw new NullPointerException("null reference");
    }
    this.delegate = delegate;
  }

  public CameraPosition getCameraPosition() {
    try {
      return delegate.getCameraPosition();
    } catch (RemoteException error) {
      throw new ApiException.ParcelOverreadException(error);
    }
  }

  public Circle addCircle(MarkerSpec options) {
    try {
      IShape item = delegate.addCircle(options);
      // A null handle from the delegate yields null rather than a wrapper.
      return (item != null) ? new Circle(item) : null;
    } catch (RemoteException error) {
      throw new ApiException.ParcelOverreadException(error);
    }
  }

  public Marker addMarker(MarkerConfig details) {
    try {
      IMarker item = delegate.addMarker(details);
      return (item != null) ? new Marker(item) : null;
    } catch (RemoteException error) {
      throw new ApiException.ParcelOverreadException(error);
    }
  }


  public Polyline addPolyline(PolylineSpec details) {
    try {
      return new Polyline(delegate.addPolyline(details));
    } catch (RemoteException error) {
      throw new ApiException.ParcelOverreadException(error);
    }
  }

  public TileOverlay addTileOverlay(MapTileLayer details) {
    try {
      ITileOverlay item = delegate.addTileOverlay(details);
      return (item != null) ? new TileOverlay(item) : null;
    } catch (RemoteException error) {
      throw new ApiException.ParcelOverreadException(error);
    }
  }

  /** 0 none (only tile overlays), 1 normal, 2 satellite, 3 terrain, 4 hybrid. */
  public void setMapType(int type) {
    try {
      delegate.setMapType(type);
    } catch (RemoteException error) {
      throw new ApiException.ParcelOverreadException(error);
    }
  }

  public void setMyLocationEnabled(boolean enabled) {
    try {
      delegate.setMyLocationEnabled(enabled);
    } catch (RemoteException error) {
      throw new ApiException.ParcelOverreadException(error);
    }
  }

  public void setOnMapClickListener(MapClickListener listener) {
    try {
      delegate.setOnMapClickListener(listener);
    } catch (RemoteException error) {
      throw new ApiException.ParcelOverreadException(error);
    }
  }

  public void setLocationSource(LocationCallback callback) {
    try {
      delegate.setLocationSource(callback);
    } catch (RemoteException error) {
      throw new ApiException.ParcelOverreadException(error);
    }
  }

  public UiSettings getUiSettings() {
    try {
      // If the delegate call throws, the cache stays null, so the next call tries again.
      if (uiSettings == null) {
        uiSettings = new UiSettings(delegate.getUiSettings());
      }
      return uiSettings;
    } catch (RemoteException error) {
      throw new ApiException.ParcelOverreadException(error);
    }
  }

  public interface MarkerClickCallback {
    void onMarkerClick(Marker clicked);
  }

  public interface LocationCallback {
    void onLocation(GeoPosition loc);
  }


  /**
   * Keeps markers, circles, points and infos index-aligned: entry i of each belongs to waypoint i,
   * and selectedIndex picks the one drawn with hue 0.
   */
  public static final class WaypointManager implements MarkerClickCallback {
    private PolylineSpec polyline = null;

    public ArrayList<Marker> markers;
    public ArrayList<GeoPosition> points;
    public ArrayList<Circle> circles;
    public ArrayList<Waypoint> infos;
    public Polyline routeLine = null;
    public int selectedIndex = 0;
    public MapFacade facade;
    public TrackState mapHost;

    // Registers the marker click and marker drag listeners on the map.
    public WaypointManager(TrackState host, MapFacade parent) {
      mapHost = host;
      markers = new ArrayList<Marker>();
      points = new ArrayList<GeoPosition>();
      circles = new ArrayList<Circle>();
      infos = new ArrayList<Waypoint>();
      facade = parent;

      try {
        facade.delegate.setMarkerClickListener(new MarkerClickRelay(facade, this));
      }
      catch (RemoteException error) {
        throw new ApiException.ParcelOverreadException(error);
      }

      try {
        facade.delegate.setMarkerDragListener(new MarkerDragRelay(facade, this));
      }
      catch (RemoteException error) {
        throw new ApiException.ParcelOverreadException(error);
      }
    }

    public WaypointManager() {}

    // Adds the heading indicator for a waypoint.
    public final void addWaypoint(GeoPosition loc, float heading) {
      IconDescriptor icon = ParcelHelper.MapUtils.defaultIcon();
      MarkerSpec details = new MarkerSpec();

      details.icon = icon;
      // A heading of exactly 0 leaves the circle non-flat; any other heading makes it flat.
      details.flat = heading != 0.f;
      if (details.bounds != null) {
        throw new IllegalStateException("Position has already been set using positionFromBounds");
      }
      if (loc == null) {
        throw new IllegalArgumentException("Location must be specified");
      }
      details.position = loc;
      details.width = 10.0F;
      details.height = -1.0F;
      // Normalises the heading into [0, 360): for -90, -90 % 360 is -90, plus 360 gives 270, and
      // 270 % 360 stays 270; for 450 the result is 90.
      details.bearing = (heading % 360.0F + 360.0F) % 360.0F;
      details.anchorU = 1.0F;
      details.anchorV = 0.0F;

      Circle circle = facade.addCircle(details);
      circles.add(circle);
    }

    // Removes all waypoint markers and recreates them from the current points.
    public final void refresh() {
      // Every marker and circle shown is removed, also those of points no longer in the list.
      for (int i = 0; i < Math.max(markers.size(), circles.size()); i++) {
        if (i < markers.size()) {
          Marker marker = markers.get(i);
          try {
            marker.remote.remove();
          }
          catch (RemoteException error) {
            throw new ApiException.ParcelOverreadException(error);
          }
        }
        if (i < circles.size()) {
          Circle circle = circles.get(i);
          try {
            circle.remote.remove();
          }
          catch (RemoteException error) {
            throw new ApiException.ParcelOverreadException(error);
          }
        }
      }
      // The lists are cleared only after all removals succeed; an exception partway through leaves
      // the old handles in them.
      circles.clear();
      markers.clear();

      for (int i = 0; i < points.size(); i++) {
        MarkerConfig details = new MarkerConfig();
        // Example: with selectedIndex 1 and three points, point 1 gets hue 0 and points 0 and 2
        // get hue 240; an out-of-range index leaves every point at 240.
        boolean selected = i == selectedIndex;
        float hue = selected ? 0 : 240;
        IconDescriptor icon = ParcelHelper.MapUtils.hueIcon(hue);

        details.icon = icon;
        details.position = points.get(i);
        details.visible = true;
        Marker marker = facade.addMarker(details);
        markers.add(marker);

        // infos must hold at least as many entries as points, or get(i) throws
        // IndexOutOfBoundsException.
        addWaypoint(points.get(i), infos.get(i).heading);
      }

      rebuildRoute();
      Log.d("WayPoint", "WayPoint refreshed " + points.size());
    }

    public final void rebuildRoute() {
      polyline = new PolylineSpec();
      polyline.width = 5;
      polyline.color = 2013331200;
      polyline.zIndex = 1;

      // Each consecutive pair is appended, so interior points appear twice: points A, B, C give A,
      // B, B, C. Fewer than two points give an empty route.
      for (int i = 0; i < points.size() - 1; i++) {
        polyline.points.addAll(Arrays.asList(points.get(i), points.get(i + 1)));
      }

      // The old line is removed before the new one is added, so only one route is shown at a time.
      if (routeLine != null) {
        Polyline line = routeLine;
        try {
          line.remote.remove();
        }
        catch (RemoteException error) {
          throw new ApiException.ParcelOverreadException(error);
        }
      }
      routeLine = facade.addPolyline(polyline);
    }

    // Moves the matching waypoint to the clicked marker's position.
    @Override
    public void onMarkerClick(Marker clicked) {
      for (int i = 0; i < markers.size(); i++) {
        // Matching relies on Marker.equals; the first equal marker wins and the loop stops there.
        if (clicked.equals(markers.get(i))) {
          points.set(i, clicked.getPosition());
          Map map = mapHost;
          GeoPosition position = clicked.getPosition();
          // The host's waypoint list is locked while its entry at the same index is updated; that
          // entry must be a Location or the cast fails.
          synchronized (map.waypoints) {
            Location location = (Location) map.waypoints.get(i);
            location.setLatitude(position.latitude);
            location.setLongitude(position.longitude);
          }
          map.saveWaypoints();
          map.onAutonomousEnded();
          break;
        }
      }

      // The route is rebuilt even when no marker matched, in which case its points are unchanged.
      rebuildRoute();
    }
  }
}
