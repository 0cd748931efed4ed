/*
 * Serialises a tile overlay's version, provider binder, visibility, z-index and enabled flag into
 * a parcel as one length-prefixed block of headed fields.
 */
package app.drone;

import android.os.Parcel;

/**
 * Writes a tile overlay's options in the parcel layout of ParcelHelper.MapUtils.
 */
public final class LayerOptionsCreator {
	static void writeToParcel(MapTileLayer layer, Parcel parcel) {
		parcel.writeInt(-45243);
		// Length placeholder; once every field is written, it is overwritten at start - 4 with end
		// - start.
		parcel.writeInt(0);
		int start = parcel.dataPosition();
		parcel.writeInt(262145);
		parcel.writeInt(layer.version);
		// the provider's binder, with its length
		int binderStart = ParcelHelper.MapUtils.beginField(parcel, 2);
		// A null delegate writes a null binder.
		parcel.writeStrongBinder(layer.remoteDelegate == null ? null : layer.remoteDelegate.asBinder());
		ParcelHelper.MapUtils.endField(parcel, binderStart);
		parcel.writeInt(262147);
		parcel.writeInt(layer.visible ? 1 : 0);
		parcel.writeInt(262148);
		parcel.writeFloat(layer.zIndex);
		parcel.writeInt(262149);
		parcel.writeInt(layer.enabled ? 1 : 0);
		int end = parcel.dataPosition();
		parcel.setDataPosition(start - 4);
		parcel.writeInt(end - start);
		parcel.setDataPosition(end);
	}
}
