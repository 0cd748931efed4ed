/*
 * Parcelable holder for saved fragments, back stack ids and CommandTask states. The Parcel
 * constructor reads the three arrays in the order writeToParcel writes them, and a null array is
 * written with length -1 and read back as null.
 */
package app.drone;

import android.os.Parcel;
import android.os.Parcelable;

final class TypedArrayParcel implements Parcelable {
    public static final Creator<TypedArrayParcel> CREATOR = new TypedArrayParcelCreator();
    int[] backStackIds;
    SavedFragmentState[] fragments;
    CommandTask[] states;

    public final int describeContents() {
        return 0;
    }

    public TypedArrayParcel() {
    }

    public TypedArrayParcel(Parcel parcel) {
        this.fragments = parcel.createTypedArray(SavedFragmentState.CREATOR);
        this.backStackIds = parcel.createIntArray();
        this.states = parcel.createTypedArray(CommandTask.CREATOR);
    }

    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(this.fragments, flags);
        dest.writeIntArray(this.backStackIds);
        dest.writeTypedArray(this.states, flags);
    }
}
