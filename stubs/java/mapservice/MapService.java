package mapservice;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import app.drone.ActivityWrapper;
import app.drone.ConfigPart;
import app.drone.DelegateCreator;
import app.drone.GeoPosition;
import app.drone.IDelegate;
import app.drone.IMapDelegate;
import app.drone.ITileOverlay;
import app.drone.CameraPosition;
import app.drone.MapClickListener;
import app.drone.MapFacade;
import app.drone.MapFragmentDelegate;
import app.drone.MapListeners;
import app.drone.MapTileLayer;
import app.drone.MarkerConfig;
import app.drone.IShape;
import app.drone.MarkerSpec;
import app.drone.IMarker;
import app.drone.PolylineSpec;
import app.drone.Tile;
import app.drone.UiSettings;

/**
 * Stand-in for the phone's map service (the maps part of the phone's Play services), a host that
 * is not served here. The app loads this class from the service's package (DelegateCreator) once
 * the package is installed. It draws no map: a map's view is an empty SurfaceView, and each map
 * keeps what the app sends to it (map type, camera, markers, ground images, lines, tile overlays,
 * listeners). What the service's user and renderer do is done by calling clickMap, clickMarker,
 * dragMarker and getTile.
 */
public final class MapService extends DelegateCreator {
	/** Every map fragment's side and every map made, the newest last. */
	public static final List<FragmentDelegate> fragments = new ArrayList<FragmentDelegate>();
	public static final List<MapDelegate> maps = new ArrayList<MapDelegate>();

	/** @return the newest map, or null. */
	public static MapDelegate lastMap() {
		return maps.isEmpty() ? null : maps.get(maps.size() - 1);
	}

	@Override
	public MapFragmentDelegate createFragmentDelegate(IDelegate activity) {
		FragmentDelegate fragment = new FragmentDelegate((Context) ActivityWrapper.unwrap(activity));
		fragments.add(fragment);
		return fragment;
	}

	/** A map fragment's side in the service. */
	public static final class FragmentDelegate implements MapFragmentDelegate {
		private final Context context;
		private MapDelegate map;
		public ConfigPart options;
		/** The last lifecycle step the fragment passed on. */
		public String state = "new";

		FragmentDelegate(Context context) {
			this.context = context;
		}

		@Override
		public IMapDelegate getMapDelegate() {
			if (map == null) {
				map = new MapDelegate();
				maps.add(map);
			}
			return map;
		}

		@Override
		public void onInflate(IDelegate activity, ConfigPart options, Bundle savedInstanceState) {
			this.options = options;
			state = "inflate";
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			state = "create";
		}

		@Override
		public IDelegate onCreateView(IDelegate inflater, IDelegate container, Bundle savedInstanceState) {
			state = "createView";
			return ActivityWrapper.wrap(new SurfaceView(context));
		}

		@Override
		public void onStart() {
			state = "start";
		}

		@Override
		public void onResume() {
			state = "resume";
		}

		@Override
		public void onPause() {
			state = "pause";
		}

		@Override
		public void onStop() {
			state = "stop";
		}

		@Override
		public void onLowMemory() {
		}

		/**
		 * In this stub outState is left untouched, so the camera and map type are not restored
		 * after recreation, unlike the real map service, which keeps the map's state in the
		 * bundle.
		 */
		@Override
		public void onSaveInstanceState(Bundle outState) {
		}
	}

	/** A map, with what the app has put on it. */
	public static final class MapDelegate extends Binder implements IMapDelegate, UiSettings.Remote {
		public int mapType = 1;
		public boolean myLocationEnabled;
		public boolean zoomControlsEnabled = true;
		public CameraPosition camera = new CameraPosition(new GeoPosition(0, 0), 2, 0, 0);
		public final List<Shape> markers = new ArrayList<Shape>();
		/** Flat images on the ground. */
		public final List<Shape> grounds = new ArrayList<Shape>();
		public final List<Shape> lines = new ArrayList<Shape>();
		public final List<Shape> tileOverlays = new ArrayList<Shape>();
		public MapClickListener clickListener;
		public MapListeners markerClickListener;
		public MapListeners markerDragListener;
		public MapFacade.LocationCallback locationSource;

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public CameraPosition getCameraPosition() {
			return camera;
		}

		@Override
		public void animateCamera(IDelegate cameraUpdate) {
			camera = (CameraPosition) ActivityWrapper.unwrap(cameraUpdate);
		}

		@Override
		public void setMapType(int type) {
			mapType = type;
		}

		@Override
		public void setMyLocationEnabled(boolean enabled) {
			myLocationEnabled = enabled;
		}

		@Override
		public IShape addCircle(MarkerSpec options) {
			return new Shape(grounds, options, options.position);
		}

		@Override
		public IMarker addMarker(MarkerConfig options) {
			return new Shape(markers, options, options.position);
		}

		@Override
		public IShape addPolyline(PolylineSpec options) {
			return new Shape(lines, options, null);
		}

		@Override
		public ITileOverlay addTileOverlay(MapTileLayer options) {
			return new Shape(tileOverlays, options, null);
		}

		@Override
		public void destroy() {
			markers.clear();
			grounds.clear();
			lines.clear();
			tileOverlays.clear();
		}

		@Override
		public UiSettings.Remote getUiSettings() {
			return this;
		}

		@Override
		public void setZoomControlsEnabled(boolean enabled) {
			zoomControlsEnabled = enabled;
		}

		@Override
		public void setOnMapClickListener(MapClickListener listener) {
			clickListener = listener;
		}

		@Override
		public void setMarkerClickListener(MapListeners listener) {
			markerClickListener = listener;
		}

		@Override
		public void setMarkerDragListener(MapListeners listener) {
			markerDragListener = listener;
		}

		@Override
		public void setLocationSource(MapFacade.LocationCallback callback) {
			locationSource = callback;
		}

		/** The user clicks the map at a point. */
		public void clickMap(GeoPosition point) throws RemoteException {
			if (clickListener != null) {
				clickListener.onMapClick(point);
			}
		}

		/** The user clicks a marker. @return whether the app handled it */
		public boolean clickMarker(int index) throws RemoteException {
			return markerClickListener != null && markerClickListener.onMarkerEvent(markers.get(index));
		}

		/** The user drags a marker to a point. */
		public void dragMarker(int index, GeoPosition point) throws RemoteException {
			Shape marker = markers.get(index);
			marker.position = point;
			if (markerDragListener != null) {
				markerDragListener.onMarkerEvent(marker);
			}
		}

		/** The map draws a tile of its newest tile overlay: it asks the overlay's provider. */
		public Tile getTile(int x, int y, int zoom) throws RemoteException {
			MapTileLayer layer = (MapTileLayer) tileOverlays.get(tileOverlays.size() - 1).options;
			return layer.remoteDelegate.getTile(x, y, zoom);
		}
	}

	/** A marker, ground image, line or tile overlay on a map. */
	public static final class Shape implements IMarker, ITileOverlay {
		private final List<Shape> list;
		/** The options the app gave (MarkerConfig, MarkerSpec, PolylineSpec or MapTileLayer). */
		public final Object options;
		public GeoPosition position;

		Shape(List<Shape> list, Object options, GeoPosition position) {
			this.list = list;
			this.options = options;
			this.position = position;
			list.add(this);
		}

		@Override
		public void remove() {
			list.remove(this);
		}

		@Override
		public boolean remoteEquals(IShape other) {
			return this == other;
		}

		@Override
		public int remoteHashCode() {
			return System.identityHashCode(this);
		}

		@Override
		public GeoPosition getPosition() {
			return position;
		}
	}
}
