/*
 * Serialises a map's options into a parcel as one length-prefixed block: version, camera, name and
 * target go through the helper, then the map type if set, then five compass and gesture switches.
 */
package app.drone;

import android.os.Parcel;

/**
 * Writes MapOptions in the parcel layout of ParcelHelper.MapUtils.
 */
public final class MapOptionsCreator {
	static void write(MapOptions options, Parcel parcel, int flags) {
		parcel.writeInt(-45243);
		parcel.writeInt(0);
		int start = parcel.dataPosition();
		parcel.writeInt(262145);
		parcel.writeInt(options.versionCode);
		ParcelHelper.MapUtils.writeParcelable(parcel, 2, options.camera, flags);
		ParcelHelper.MapUtils.writeString(parcel, 3, options.name);
		ParcelHelper.MapUtils.writeParcelable(parcel, 4, options.target, flags);
		// A null map type writes no field at all.
		if (options.mapType != null) {
			parcel.writeInt(262149);
			parcel.writeInt(options.mapType);
		}
		Boolean[] switches = { options.compassEnabled, options.zoomGesturesEnabled, options.scrollGesturesEnabled,
				options.tiltGesturesEnabled, options.rotateGesturesEnabled };
		for (int i = 0; i < switches.length; i++) {
			// a switch is written as a byte: -1 unset, 0 or 1
			parcel.writeInt(262144 | (6 + i));
			// For example, an unset rotate switch (i = 4) writes the header 262144 | 10 and then
			// -1.
			parcel.writeInt(switches[i] == null ? -1 : (switches[i] ? 1 : 0));
		}
		int end = parcel.dataPosition();
		parcel.setDataPosition(start - 4);
		parcel.writeInt(end - start);
		parcel.setDataPosition(end);
	}
}
