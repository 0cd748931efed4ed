/*
 * Rebuilds SavedFragmentState objects from a Parcel by passing the parcel to their own
 * constructor, and allocates typed arrays.
 */
package app.drone;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedFragmentStateCreator implements Parcelable.Creator<SavedFragmentState> {
	@Override
	public SavedFragmentState createFromParcel(Parcel in) {
		return new SavedFragmentState(in);
	}

	@Override
	public SavedFragmentState[] newArray(int size) {
		return new SavedFragmentState[size];
	}
}
