package app.drone;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A link from a panorama to a neighbouring one: its index, label and direction.
 */
public final class PanoLink implements Parcelable {
	/**
	 * Parcelable looks up a static field named CREATOR. Writing goes through the same class, so
	 * both directions share one layout.
	 */
	public static final FloatConfigParcelCreator CREATOR = new FloatConfigParcelCreator();
	final int index;
	final String label;
	final float value;

	PanoLink(int index, String label, float value) {
		this.index = index;
		this.label = label;
		this.value = value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		FloatConfigParcelCreator.write(this, out);
	}
}
