package app.drone;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A saved back-stack entry of the fragment state: the ids of the fragments it changed.
 */
final class CommandTask implements Parcelable {
	public static final Parcelable.Creator<CommandTask> CREATOR = new Parcelable.Creator<CommandTask>() {
		@Override
		public CommandTask createFromParcel(Parcel in) {
			// Reads the one int array that writeToParcel writes, so the two must change together
			// to keep the parcel layout matching.
			return new CommandTask(in.createIntArray());
		}

		@Override
		public CommandTask[] newArray(int size) {
			return new CommandTask[size];
		}
	};
	final int[] fragmentIds;

	CommandTask(int[] fragmentIds) {
		this.fragmentIds = fragmentIds;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeIntArray(fragmentIds);
	}
}
