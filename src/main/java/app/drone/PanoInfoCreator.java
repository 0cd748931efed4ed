/*
 * Serialises a PanoInfo as one object of the MapUtils layout: the object header 0xFFFF4F45, a
 * length placeholder, then fields 1 to 4.
 */
package app.drone;

import android.os.Parcel;

/**
 * Writes PanoInfo in the parcel layout of ParcelHelper.MapUtils.
 */
public final class PanoInfoCreator {
	static void writeToParcel(PanoInfo info, Parcel parcel, int flags) {
		parcel.writeInt(-45243);
		parcel.writeInt(0);
		int start = parcel.dataPosition();
		// Field 1 header: length 4 shifted left 16, OR id 1.
		parcel.writeInt(262145);
		parcel.writeInt(info.version);
		ParcelHelper.MapUtils.writeTypedArray(parcel, 2, info.links, flags);
		ParcelHelper.MapUtils.writeParcelable(parcel, 3, info.position, flags);
		ParcelHelper.MapUtils.writeString(parcel, 4, info.panoId);
		int end = parcel.dataPosition();
		// start - 4 is the placeholder written above; the length excludes header and placeholder.
		parcel.setDataPosition(start - 4);
		parcel.writeInt(end - start);
		parcel.setDataPosition(end);
	}
}
