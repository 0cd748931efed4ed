package app.drone;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * The map service's side of the map fragment: it makes the map's view and follows the
 * fragment's lifecycle.
 */
public interface MapFragmentDelegate {
	/**
	 * Each method is a remote call to the map service, which is why every one can throw
	 * RemoteException.
	 */
	IMapDelegate getMapDelegate() throws RemoteException;

	void onInflate(IDelegate activity, ConfigPart options, Bundle savedInstanceState) throws RemoteException;

	/**
	 * The lifecycle methods mirror the fragment callbacks of the same name and are expected in
	 * that order.
	 */
	void onCreate(Bundle savedInstanceState) throws RemoteException;

	/** @return the map's view, wrapped. */
	IDelegate onCreateView(IDelegate inflater, IDelegate container, Bundle savedInstanceState) throws RemoteException;

	void onStart() throws RemoteException;

	void onResume() throws RemoteException;

	void onPause() throws RemoteException;

	void onStop() throws RemoteException;

	void onLowMemory() throws RemoteException;

	void onSaveInstanceState(Bundle outState) throws RemoteException;
}
