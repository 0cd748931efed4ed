package app.drone;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The camera of a panorama view's options; it has no values of its own.
 */
public final class ItemDescriptor implements Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Nothing is written; the camera adds no bytes to the parcel.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
	}
}
