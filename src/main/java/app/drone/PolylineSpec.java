package app.drone;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Options of a line on the map service's map: its points in order, width in pixels, ARGB colour
 * and drawing order.
 */
public final class PolylineSpec implements Parcelable {
	public static final PolylineSpecCreator CREATOR = new PolylineSpecCreator();
	public int color;
	/**
	 * The package constructor stores the list it is given, which is null when a parcel lacks field
	 * 2.
	 */
	public ArrayList<GeoPosition> points = new ArrayList<GeoPosition>();
	public float width;
	public int zIndex;
	public float alpha;
	public boolean geodesic;
	/**
	 * The default is true here, but readFromParcel yields false when field 7 is absent.
	 */
	public boolean visible = true;

	public PolylineSpec() {
	}

	PolylineSpec(int color, ArrayList<GeoPosition> points, float width, int zIndex, float alpha, boolean geodesic, boolean visible) {
		this.color = color;
		this.points = points;
		this.width = width;
		this.zIndex = zIndex;
		this.alpha = alpha;
		this.geodesic = geodesic;
		this.visible = visible;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The wire format lives only in PolylineSpecCreator, so reading and writing change
		// together.
		PolylineSpecCreator.writeToParcel(this, out);
	}
}
