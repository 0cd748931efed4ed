/*
 * Forwards the map fragment's lifecycle steps to the map service's fragment delegate. Platform
 * objects are wrapped into IDelegate handles on the way in, and the returned view is unwrapped on
 * the way out. Each method turns the delegate's RemoteException into an unchecked exception, so
 * callers need not declare it.
 */
package app.drone;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The map fragment's loaded delegate: passes the lifecycle steps of a BaseFragment on to the map
 * service's fragment delegate.
 */
public final class FragmentWrapper implements Delegate {
	private final BaseFragment fragment;
	public final MapFragmentDelegate delegate;

	FragmentWrapper(BaseFragment fragment, MapFragmentDelegate delegate) {
		this.fragment = fragment;
		this.delegate = delegate;
	}

	/** @param arguments holds the map options under "MapOptions" */
	final void onInflate(Activity activity, Bundle arguments, Bundle savedInstanceState) {
		try {
			// getParcelable returns null when the key is absent, and that null is passed on as the
			// options.
			ConfigPart options = arguments.getParcelable("MapOptions");
			delegate.onInflate(ActivityWrapper.wrap(activity), options, savedInstanceState);
		} catch (RemoteException e) {
			throw new ApiException.ParcelOverreadException(e);
		}
	}

	final void onCreate(Bundle savedInstanceState) {
		try {
			delegate.onCreate(savedInstanceState);
		} catch (RemoteException e) {
			throw new ApiException.ParcelOverreadException(e);
		}
	}

	final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// The delegate returns an IDelegate handle; unwrap yields the underlying object, which
			// is cast to View.
			return (View) ActivityWrapper.unwrap(delegate.onCreateView(ActivityWrapper.wrap(inflater),
					ActivityWrapper.wrap(container), savedInstanceState));
		} catch (RemoteException e) {
			throw new ApiException.ParcelOverreadException(e);
		}
	}

	final void onStart() {
		try {
			delegate.onStart();
		} catch (RemoteException e) {
			throw new ApiException.ParcelOverreadException(e);
		}
	}
}
