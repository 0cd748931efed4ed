/*
 * Parcelable record of a panorama: its id, a position and links to other panoramas. Parcel writing
 * is delegated to PanoInfoCreator.
 */
package app.drone;

import android.os.Parcel;

import java.util.Arrays;

public final class PanoInfo implements MapServiceParcelable {
    public static final PanoInfoCreator CREATOR = new PanoInfoCreator();
    public final PanoLink[] links;
    public final GeoPosition position;
    public final String panoId;
    /**
     * Kept for the parcel format and ignored by equals, hashCode and toString.
     */
    final int version;

    PanoInfo(int version, PanoLink[] links, GeoPosition position, String panoId) {
        this.version = version;
        this.links = links;
        this.position = position;
        this.panoId = panoId;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if(this == obj) {
            return true;
        } else if(!(obj instanceof PanoInfo)) {
            return false;
        } else {
            PanoInfo other = (PanoInfo)obj;
            // Equality uses only panoId and position; links and version are ignored, and both
            // compared fields must be non-null on this object.
            return this.panoId.equals(other.panoId) && this.position.equals(other.position);
        }
    }

    @Override
    public final int hashCode() {
        // Hashes the same two fields equals compares, so equal objects get equal hashes.
        return Arrays.hashCode(new Object[]{this.position, this.panoId});
    }

    @Override
    public final String toString() {
        // The text shows only panoId and position, and position must be non-null.
        return (new ToStringHelper(this, null)).add("panoId", this.panoId).add("position", this.position.toString()).toString();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The creator holds the parcel layout, so writing and reading stay in one class.
        PanoInfoCreator.writeToParcel(this, dest, flags);
    }
}
