/*
 * Reads and writes Route objects in a tagged-field parcel layout, where each field's int code
 * holds the field id in its lower 16 bits. parse keeps the last value seen for each known field,
 * skips unknown ones, and leaves absent ones at 0 or null. writeRoute emits a marker and a size
 * that is filled in afterwards.
 */
package app.drone;

import android.os.Parcel;
import android.os.Parcelable;

public final class RouteCreator implements Parcelable.Creator<Route> {
  @Override
  public Route createFromParcel(Parcel in) {
    return parse(in);
  }

  @Override
  public Route[] newArray(int size) {
    return new Route[size];
  }

  public static Route parse(Parcel in) {
    int id = 0;
    GeoPosition start = null;
    GeoPosition finish = null;
    final int end = ParcelHelper.MapUtils.readHeader(in);
    while (in.dataPosition() < end) {
      final int code = in.readInt();
      switch (code & 0xFFFF) {
        case 1:
          ParcelHelper.MapUtils.checkSize(in, code, 4);
          id = in.readInt();
          break;
        case 2:
          start = ParcelHelper.MapUtils.readParcelable(in, code, GeoPosition.CREATOR);
          break;
        case 3:
          finish = ParcelHelper.MapUtils.readParcelable(in, code, GeoPosition.CREATOR);
          break;
        default:
          ParcelHelper.MapUtils.skipField(in, code);
      }
    }

    // Ending past end means a field claimed more bytes than the object holds.
    if (in.dataPosition() != end) {
      throw new ApiException.ParcelOverreadException("Overread allowed size end=" + end, in);
    }
    return new Route(id, start, finish);
  }

  static void writeRoute(Route route, Parcel out, int flags) {
    out.writeInt(-45243);
    // Placeholder for the size, overwritten once the fields are written: if the fields start at 8
    // and end at 40, 32 is stored at position 4.
    out.writeInt(0);
    final int start = out.dataPosition();

    // Header of field 1: size 4 in the upper half, field id in the lower half.
    out.writeInt(262145);
    out.writeInt(route.id);
    ParcelHelper.MapUtils.writeParcelable(out, 2, route.start, flags);
    ParcelHelper.MapUtils.writeParcelable(out, 3, route.finish, flags);

    final int end = out.dataPosition();
    final int size = end - start;
    out.setDataPosition(start - 4);
    out.writeInt(size);
    out.setDataPosition(end);
  }
}
