package app.drone;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A camera position of the map service's map: the point it looks at, its zoom level, its tilt
 * from straight down and its bearing (degrees clockwise from north).
 */
public final class CameraPosition implements Parcelable {
	public static final Parcelable.Creator<CameraPosition> CREATOR = new Parcelable.Creator<CameraPosition>() {
		@Override
		public CameraPosition createFromParcel(Parcel in) {
			// Values are read in the order writeToParcel writes them: target, zoom, tilt, bearing.
			// Both sides must change together.
			return new CameraPosition(GeoPosition.CREATOR.createFromParcel(in), in.readFloat(), in.readFloat(), in.readFloat());
		}

		@Override
		public CameraPosition[] newArray(int size) {
			return new CameraPosition[size];
		}
	};

	public final GeoPosition target;
	public final float zoom;
	public final float tilt;
	public final float bearing;

	public CameraPosition(GeoPosition target, float zoom, float tilt, float bearing) {
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
		this.bearing = bearing;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so this is 0.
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
		/**
		 * Fields that are not set stay null or 0.
		 */
		public GeoPosition position;
		public float zoom;
		public float tilt;
		public float bearing;
	}
}
