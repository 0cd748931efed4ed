/*
 * Holds an immutable latitude/longitude pair that can be sent through a Parcel and compared by
 * value.
 */
package app.drone;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A position on the map service's map, in degrees.
 */
public final class GeoPosition implements Parcelable {
	public static final Parcelable.Creator<GeoPosition> CREATOR = new Parcelable.Creator<GeoPosition>() {
		@Override
		public GeoPosition createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so latitude is read first, matching the
			// order in which writeToParcel writes them.
			return new GeoPosition(in.readDouble(), in.readDouble());
		}

		@Override
		public GeoPosition[] newArray(int size) {
			return new GeoPosition[size];
		}
	};

	public final double latitude;
	public final double longitude;

	public GeoPosition(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof GeoPosition)) {
			return false;
		}
		GeoPosition other = (GeoPosition) o;
		// Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, which keeps equals
		// consistent with the bit-based Double hashCode used below.
		return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
	}

	@Override
	public int hashCode() {
		return Double.valueOf(latitude).hashCode() * 31 + Double.valueOf(longitude).hashCode();
	}

	@Override
	public String toString() {
		return "GeoPosition(" + latitude + "," + longitude + ")";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeDouble(latitude);
		out.writeDouble(longitude);
	}
}
