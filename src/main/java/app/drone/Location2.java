package app.drone;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A camera position of the map service's map: the point it looks at, its zoom level, its tilt
 * from straight down and its bearing (degrees clockwise from north).
 */
public final class Location2 implements Parcelable {
	public static final Parcelable.Creator<Location2> CREATOR = new Parcelable.Creator<Location2>() {
		@Override
		public Location2 createFromParcel(Parcel in) {
			return new Location2(GeoPosition.CREATOR.createFromParcel(in), in.readFloat(), in.readFloat(), in.readFloat());
		}

		@Override
		public Location2[] newArray(int size) {
			return new Location2[size];
		}
	};

	public final GeoPosition target;
	public final float zoom;
	public final float tilt;
	public final float bearing;

	public Location2(GeoPosition target, float zoom, float tilt, float bearing) {
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
		this.bearing = bearing;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		target.writeToParcel(out, flags);
		out.writeFloat(zoom);
		out.writeFloat(tilt);
		out.writeFloat(bearing);
	}

	/** Collects a camera position's values. */
	public static final class Builder {
		public GeoPosition position;
		public float zoom;
		public float tilt;
		public float bearing;
	}
}
