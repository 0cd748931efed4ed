/*
 * Snapshot of a fragment's identity and flags that can cross a Parcel and later rebuild the
 * fragment. One constructor copies the fields from a live ApiException, the other reads them in
 * the exact order writeToParcel writes them. instantiate creates the fragment once, caches it and
 * reapplies the saved fields and bundles. savedState is filled only from a parcel or by other
 * package code, never by the copying constructor.
 */
package app.drone;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

final class SavedFragmentState implements Parcelable {
    public static final Creator<SavedFragmentState> CREATOR = new SavedFragmentStateCreator();
    private String className;
    private int containerId;
    private boolean detached;
    /**
     * Cache of the rebuilt fragment; once set, instantiate returns it unchanged and ignores its
     * arguments.
     */
    ApiException fragment;
    private int fragmentId;
    private boolean hidden;
    private boolean added;
    private Bundle arguments;
    Bundle savedState;
    private int transition;
    private String tagName;

    public final int describeContents() {
        return 0;
    }

    public SavedFragmentState(ApiException fragment) {
        this.className = fragment.getClass().getName();
        this.fragmentId = fragment.fragmentId;
        this.hidden = fragment.hidden;
        this.containerId = fragment.containerId;
        this.transition = fragment.transition;
        this.tagName = fragment.tagName;
        this.detached = fragment.detached;
        this.added = fragment.added;
        this.arguments = fragment.arguments;
    }

    public SavedFragmentState(Parcel in) {
        this.className = in.readString();
        this.fragmentId = in.readInt();
        // Booleans travel as ints, 1 for true and 0 for false, and any nonzero int reads back as
        // true.
        this.hidden = in.readInt() != 0;
        this.containerId = in.readInt();
        this.transition = in.readInt();
        this.tagName = in.readString();
        this.detached = in.readInt() != 0;
        this.added = in.readInt() != 0;
        this.arguments = in.readBundle();
        this.savedState = in.readBundle();
    }

    public final ApiException instantiate(FlightActivityBase flightActivityBase, ApiException parentFragment) {
        if (this.fragment != null) {
            return this.fragment;
        }
        if (this.arguments != null) {
            // The class loader is set before the bundle is handed on, so Parcelable values inside
            // it can be unpacked with the app's classes when they are first read.
            this.arguments.setClassLoader(flightActivityBase.getClassLoader());
        }
        this.fragment = ApiException.instantiate(flightActivityBase, this.className, this.arguments);
        if (this.savedState != null) {
            this.savedState.setClassLoader(flightActivityBase.getClassLoader());
            this.fragment.savedState = this.savedState;
        }
        // The id goes through setFragmentId together with the parent fragment, while the other
        // saved fields are assigned directly; restored is set to true on every fragment rebuilt
        // here.
        this.fragment.setFragmentId(this.fragmentId, parentFragment);
        this.fragment.hidden = this.hidden;
        this.fragment.restored = true;
        this.fragment.containerId = this.containerId;
        this.fragment.transition = this.transition;
        this.fragment.tagName = this.tagName;
        this.fragment.detached = this.detached;
        this.fragment.added = this.added;
        this.fragment.fragmentManager = flightActivityBase.fragmentManager;
        return this.fragment;
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        // Fields are written in the same order the Parcel constructor reads them, so changing one
        // side alone shifts every later read. i stays 1 unless added is false, giving the same 1/0
        // encoding as the other flags.
        int i = 1;
        parcel.writeString(this.className);
        parcel.writeInt(this.fragmentId);
        parcel.writeInt(this.hidden ? 1 : 0);
        parcel.writeInt(this.containerId);
        parcel.writeInt(this.transition);
        parcel.writeString(this.tagName);
        parcel.writeInt(this.detached ? 1 : 0);
        if (!this.added) {
            i = 0;
        }
        parcel.writeInt(i);
        parcel.writeBundle(this.arguments);
        parcel.writeBundle(this.savedState);
    }
}
