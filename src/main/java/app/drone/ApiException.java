package app.drone;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;

/**
 * Base class of the app's fragments (the map fragment), keeping the state that SavedFragmentState
 * saves and restores. Its nested exception is the one unchecked wrapper of remote and parcel
 * failures.
 */
public class ApiException extends android.app.Fragment {
	int fragmentId;
	int containerId;
	int transition;
	boolean hidden;
	boolean detached;
	boolean added;
	boolean restored;
	String tagName;
	Bundle arguments;
	Bundle savedState;
	FragmentManager fragmentManager;
	/** The fragment's view, once created. */
	View view;

	/**
	 * The cast throws ClassCastException if className names a fragment that is not an
	 * ApiException.
	 */
	public static ApiException instantiate(Context context, String className, Bundle arguments) {
		return (ApiException) android.app.Fragment.instantiate(context, className, arguments);
	}

	/**
	 * Only the id is stored. parent is not kept.
	 */
	final void setFragmentId(int fragmentId, ApiException parent) {
		this.fragmentId = fragmentId;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Set after the superclass call. view is null until the view has been created.
		this.view = view;
	}

	/**
	 * A failed call to the map service, or a parcel that does not hold what its reader expects.
	 */
	public static final class ParcelOverreadException extends RuntimeException {
		public ParcelOverreadException(String message, Parcel parcel) {
			// The parcel's data size is added so the message shows how much there was to read.
			super(message + " (parcel size " + parcel.dataSize() + ")");
		}

		public ParcelOverreadException(RemoteException cause) {
			super(cause);
		}
	}
}
