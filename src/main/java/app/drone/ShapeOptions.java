/*
 * Parcelable options for a round shape: center, radius, stroke width and color, fill color,
 * z-index and visibility, with a format version. The public constructor keeps the field defaults
 * (stroke width 10, stroke color 0xFF000000, fill color 0) at version 1, and ShapeOptionsCreator
 * uses the package-private constructor when reading a parcel.
 */
package app.drone;

import android.os.Parcel;

public final class ShapeOptions implements MapServiceParcelable {
    public static final ShapeOptionsCreator CREATOR = new ShapeOptionsCreator();
    GeoPosition center = null;
    int fillColor = 0;
    float strokeWidth = 10.0f;
    boolean visible = true;
    double radius = 0.0d;
    int strokeColor = 0xFF000000;
    float zIndex = 0.0f;
    final int version;

    public final int describeContents() {
        return 0;
    }

    public ShapeOptions() {
        this.version = 1;
    }

    ShapeOptions(int version, GeoPosition center, double radius, float strokeWidth, int strokeColor, int fillColor, float zIndex, boolean visible) {
        this.version = version;
        this.center = center;
        this.radius = radius;
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
        this.zIndex = zIndex;
        this.visible = visible;
    }

    public final void writeToParcel(Parcel out, int flags) {
        // ShapeOptionsCreator.fromParcel reads back the same field ids that this write produces.
        ShapeOptionsCreator.writeToParcel(this, out, flags);
    }
}
