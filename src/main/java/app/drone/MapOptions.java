/*
 * Map configuration flattened for the map service: a version code, camera, target, map type, name
 * and five gesture or compass flags. The public constructor sets versionCode to 1 and keeps the
 * field initialisers' defaults. The package constructor takes every field, with the flags given as
 * parcel bytes. Writing is handed to MapOptionsCreator.
 */
package app.drone;

import android.os.Parcel;

public final class MapOptions implements MapServiceParcelable {
  public static final MapOptionsCreator CREATOR = new MapOptionsCreator();

  /**
   * 1 for options built by the public constructor; otherwise the value the caller passed.
   */
  final int versionCode;
  ItemDescriptor camera;
  Boolean compassEnabled = true;
  Boolean zoomGesturesEnabled = true;
  Boolean scrollGesturesEnabled = true;
  Boolean tiltGesturesEnabled = true;
  Boolean rotateGesturesEnabled;
  GeoPosition target;
  Integer mapType;
  String name;

  public MapOptions() {
    versionCode = 1;
  }

  /**
   * The flags arrive as parcel bytes and are converted with ParcelHelper.MapUtils.toBoolean.
   * rotateGesturesEnabled has no default otherwise and stays null when the public constructor is
   * used.
   */
  MapOptions(
      int versionCode,
      ItemDescriptor camera,
      String name,
      GeoPosition target,
      Integer mapType,
      byte compassEnabled,
      byte zoomGesturesEnabled,
      byte scrollGesturesEnabled,
      byte tiltGesturesEnabled,
      byte rotateGesturesEnabled) {
    this.versionCode = versionCode;
    this.camera = camera;
    this.target = target;
    this.mapType = mapType;
    this.name = name;
    this.compassEnabled = ParcelHelper.MapUtils.toBoolean(compassEnabled);
    this.zoomGesturesEnabled = ParcelHelper.MapUtils.toBoolean(zoomGesturesEnabled);
    this.scrollGesturesEnabled = ParcelHelper.MapUtils.toBoolean(scrollGesturesEnabled);
    this.tiltGesturesEnabled = ParcelHelper.MapUtils.toBoolean(tiltGesturesEnabled);
    this.rotateGesturesEnabled = ParcelHelper.MapUtils.toBoolean(rotateGesturesEnabled);
  }

  @Override
  public int describeContents() {
    // 0 declares no file descriptors in the flattened form.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    MapOptionsCreator.write(this, out, flags);
  }
}
