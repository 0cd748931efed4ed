package app.drone;

import android.os.Parcelable;

/**
 * An option class of the map service that is parcelled in the layout of ParcelHelper.MapUtils.
 */
public interface MapServiceParcelable extends Parcelable {
}
