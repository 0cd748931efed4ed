package app.drone;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The map service's map, as the client calls it.
 */
public interface IMapDelegate extends IInterface {
	CameraPosition getCameraPosition() throws RemoteException;

	/** Moves the camera by an update from ParcelHelper.MapUtils.toCameraUpdate. */
	void animateCamera(IDelegate cameraUpdate) throws RemoteException;

	/** 0 none (only tile overlays), 1 normal, 2 satellite, 3 terrain, 4 hybrid. */
	void setMapType(int type) throws RemoteException;

	/**
	 * Shows or hides the my-location layer whose fixes go to setLocationSource's callback.
	 */
	void setMyLocationEnabled(boolean enabled) throws RemoteException;

	/** A flat image on the ground (the waypoints' heading arrows). */
	IShape addCircle(MarkerSpec options) throws RemoteException;

	/**
	 * The returned marker is also an IShape, so it can be removed or compared.
	 */
	IMarker addMarker(MarkerConfig options) throws RemoteException;

	/**
	 * The returned shape is the handle for removing the line.
	 */
	IShape addPolyline(PolylineSpec options) throws RemoteException;

	/**
	 * The options carry their tile provider as a binder (see LayerOptionsCreator).
	 */
	ITileOverlay addTileOverlay(MapTileLayer options) throws RemoteException;

	/** Removes every marker, ground image, line and tile overlay. */
	void destroy() throws RemoteException;

	UiSettings.Remote getUiSettings() throws RemoteException;

	void setOnMapClickListener(MapClickListener listener) throws RemoteException;

	/** Told of a marker the user clicks. */
	void setMarkerClickListener(MapListeners listener) throws RemoteException;

	/** Told of a marker the user has dragged to a new location. */
	void setMarkerDragListener(MapListeners listener) throws RemoteException;

	/** Told of the phone's location that the map's my-location layer shows. */
	void setLocationSource(MapFacade.LocationCallback callback) throws RemoteException;
}
