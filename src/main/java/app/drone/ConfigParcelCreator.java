/*
 * Writes and reads a ConfigPart as a size-prefixed block of tagged fields. write emits a header
 * int and a zero size placeholder, then a header int and a value for each field, and finally
 * patches the placeholder with the body length. read walks the block field by field up to the end
 * taken from its header. It skips ids it does not know, so field order does not matter, and
 * createFromParcel hands off to it.
 */
package app.drone;

import android.os.Parcel;
import android.os.Parcelable;

public final class ConfigParcelCreator implements Parcelable.Creator
{

  @Override
  public final Object createFromParcel(final Parcel parcel) {
    return read(parcel);
  }

  /**
   * Nullable Boolean fields are written as -1 for null, 1 for true and 0 for false; field 5 is
   * written by the helper as a nested parcelable.
   */
  static void write(ConfigPart part, Parcel parcel, int flags)
  {
    parcel.writeInt(-45243);
    parcel.writeInt(0);
    // The body starts here, just after the placeholder; its length is patched in at the end.
    int sizeLocation = parcel.dataPosition();
    int t = part.level;
    parcel.writeInt(262145);
    parcel.writeInt(t);
    Boolean b = part.primary;
    t = b == null ? -1 : (b ? 1 : 0);
    parcel.writeInt(262146);
    parcel.writeInt(t);
    b = part.secondary;
    t = b == null ? -1 : (b ? 1 : 0);
    parcel.writeInt(262147);
    parcel.writeInt(t);
    t = part.mapType;
    parcel.writeInt(262148);
    parcel.writeInt(t);
    ParcelHelper.MapUtils.writeParcelable(parcel, 5, part.location, flags);
    b = part.flagA;
    t = b == null ? -1 : (b ? 1 : 0);
    parcel.writeInt(262150);
    parcel.writeInt(t);
    b = part.flagB;
    t = b == null ? -1 : (b ? 1 : 0);
    parcel.writeInt(262151);
    parcel.writeInt(t);
    b = part.flagC;
    t = b == null ? -1 : (b ? 1 : 0);
    parcel.writeInt(262152);
    parcel.writeInt(t);
    b = part.flagD;
    t = b == null ? -1 : (b ? 1 : 0);
    parcel.writeInt(262153);
    parcel.writeInt(t);
    b = part.flagE;
    t = b == null ? -1 : (b ? 1 : 0);
    parcel.writeInt(262154);
    parcel.writeInt(t);
    b = part.flagF;
    t = b == null ? -1 : (b ? 1 : 0);
    parcel.writeInt(262155);
    parcel.writeInt(t);
    final int end = parcel.dataPosition();
    // For example, if the body ends 100 bytes after sizeLocation, size is 100 and is written into
    // the placeholder four bytes before sizeLocation.
    final int size = end - sizeLocation;
    parcel.setDataPosition (sizeLocation - 4);
    parcel.writeInt (size);
    // Moving back to the end keeps later writes after this block instead of on top of it.
    parcel.setDataPosition (end);
  }

  public static ConfigPart read(Parcel parcel)
  {
    int level = 0;
    byte primary = 0;
    byte secondary = 0;
    int mapType = 0;
    CameraPosition location = null;
    byte flagA = 0;
    byte flagB = 0;
    byte flagC = 0;
    byte flagD = 0;
    byte flagE = 0;
    byte flagF = 0;
    // readHeader gives the position where this block ends, and reading must stop exactly there.
    final int allowedEnd = ParcelHelper.MapUtils.readHeader(parcel);
    while (parcel.dataPosition() < allowedEnd)
      {
        int header = parcel.readInt();
        // Only the low 16 bits of the header select the field; each fixed-size field is checked to
        // hold 4 bytes before it is read.
        switch (header & 65535)
          {
          case 1:
            ParcelHelper.MapUtils.checkSize(parcel, header, 4);
            level = parcel.readInt();
            break;
          case 2:
            ParcelHelper.MapUtils.checkSize(parcel, header, 4);
            // Narrowing to a byte keeps a stored -1, 0 or 1 unchanged.
            primary = (byte) parcel.readInt();
            break;
          case 3:
            ParcelHelper.MapUtils.checkSize(parcel, header, 4);
            secondary = (byte) parcel.readInt();
            break;
          case 4:
            ParcelHelper.MapUtils.checkSize(parcel, header, 4);
            mapType = parcel.readInt();
            break;
          case 5:
            location = ParcelHelper.MapUtils.readParcelable(parcel, header, CameraPosition.CREATOR);
            break;
          case 6:
            ParcelHelper.MapUtils.checkSize(parcel, header, 4);
            flagA = (byte) parcel.readInt();
            break;
          case 7:
            ParcelHelper.MapUtils.checkSize(parcel, header, 4);
            flagB = (byte) parcel.readInt();
            break;
          case 8:
            ParcelHelper.MapUtils.checkSize(parcel, header, 4);
            flagC = (byte) parcel.readInt();
            break;
          case 9:
            ParcelHelper.MapUtils.checkSize(parcel, header, 4);
            flagD = (byte) parcel.readInt();
            break;
          case 10:
            ParcelHelper.MapUtils.checkSize(parcel, header, 4);
            flagE = (byte) parcel.readInt();
            break;
          case 11:
            ParcelHelper.MapUtils.checkSize(parcel, header, 4);
            flagF = (byte) parcel.readInt();
            break;
          // Unknown ids are skipped rather than rejected, so extra fields do not break reading.
          default:
            ParcelHelper.MapUtils.skipField(parcel, header);
            break;
          }
      }
    // Stopping anywhere but exactly at the block end means a field ran past it, which is reported
    // as an overread.
    if (parcel.dataPosition() != allowedEnd)
      {
        throw new ApiException.ParcelOverreadException ("Overread allowed size end=" + allowedEnd, parcel);
      }
    // A field that never appeared keeps its default, 0 or null; a field seen twice keeps its last
    // value.
    return new ConfigPart(level, primary, secondary, mapType, location, flagA, flagB, flagC, flagD, flagE, flagF);
  }

  @Override
  public final Object[] newArray(final int size) {
    return new ConfigPart[size];
  }
}
