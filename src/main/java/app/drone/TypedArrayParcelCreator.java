/*
 * Rebuilds TypedArrayParcel objects from a Parcel through their Parcel constructor, and makes
 * empty arrays of them for parcelling.
 */
package app.drone;

import android.os.Parcel;
import android.os.Parcelable;

final class TypedArrayParcelCreator implements Parcelable.Creator<TypedArrayParcel> {
	@Override
	public TypedArrayParcel createFromParcel(Parcel in) {
		return new TypedArrayParcel(in);
	}

	@Override
	public TypedArrayParcel[] newArray(int size) {
		return new TypedArrayParcel[size];
	}
}
