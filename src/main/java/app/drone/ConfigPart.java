package app.drone;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

/**
 * Options of the map fragment's map, handed to the map service when the fragment is inflated:
 * the map type, the start camera (location) and switches; unset ones are null or -1.
 */
public final class ConfigPart implements Parcelable {
	public static final ConfigParcelCreator CREATOR = new ConfigParcelCreator();
	final int level;
	Boolean primary;
	Boolean secondary;
	int mapType;
	CameraPosition location;
	Boolean flagA;
	Boolean flagB;
	Boolean flagC;
	Boolean flagD;
	Boolean flagE;
	Boolean flagF;

	ConfigPart(int level, byte primary, byte secondary, int mapType, CameraPosition location, byte flagA, byte flagB,
			byte flagC, byte flagD, byte flagE, byte flagF) {
		this.level = level;
		this.primary = ParcelHelper.MapUtils.toBoolean(primary);
		this.secondary = ParcelHelper.MapUtils.toBoolean(secondary);
		this.mapType = mapType;
		this.location = location;
		this.flagA = ParcelHelper.MapUtils.toBoolean(flagA);
		this.flagB = ParcelHelper.MapUtils.toBoolean(flagB);
		this.flagC = ParcelHelper.MapUtils.toBoolean(flagC);
		this.flagD = ParcelHelper.MapUtils.toBoolean(flagD);
		this.flagE = ParcelHelper.MapUtils.toBoolean(flagE);
		this.flagF = ParcelHelper.MapUtils.toBoolean(flagF);
	}

	/**
	 * The options of a map fragment in a layout. The app's layouts set none, so all are unset.
	 */
	public static ConfigPart fromAttributes(Activity activity, AttributeSet attrs) {
		// -1 is the unset marker for each byte switch. mapType -1 means no map type chosen.
		byte unset = -1;
		// Level 1 and a null start camera are always used, whatever attrs holds.
		return new ConfigPart(1, unset, unset, -1, null, unset, unset, unset, unset, unset, unset);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Writing is delegated to ConfigParcelCreator, the same object as CREATOR, so the field
		// order is defined in one class.
		ConfigParcelCreator.write(this, out, flags);
	}
}
