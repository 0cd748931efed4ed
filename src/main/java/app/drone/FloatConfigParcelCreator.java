/*
 * Writes and reads a PanoLink as a size-prefixed block of three tagged fields: an int index, a
 * string label and a float value. The block layout and size patching are the same as in
 * ConfigParcelCreator.
 */
package app.drone;

import android.os.Parcel;

public final class FloatConfigParcelCreator implements android.os.Parcelable.Creator
{

  static void write(PanoLink link, Parcel parcel)
  {
    parcel.writeInt(-45243);
    parcel.writeInt(0);
    int sizeLocation = parcel.dataPosition();
    parcel.writeInt(262145);
    parcel.writeInt(link.index);
    // The label is written by the helper under field id 2, between the two fixed 4-byte fields.
    ParcelHelper.MapUtils.writeString(parcel, 2, link.label);
    parcel.writeInt(262147);
    parcel.writeFloat(link.value);
    int end = parcel.dataPosition();
    int size = end - sizeLocation;
    // The placeholder four bytes before the body start receives the body length, then writing
    // resumes at the end.
    parcel.setDataPosition(sizeLocation - 4);
    parcel.writeInt(size);
    parcel.setDataPosition(end);
  }

  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    int index = 0;
    String label = null;
    float value = 0;
    int allowedEnd = ParcelHelper.MapUtils.readHeader(parcel);
    while (parcel.dataPosition() < allowedEnd)
      {
        int header = parcel.readInt();
        switch (header & 65535)
          {
          case 1:
            ParcelHelper.MapUtils.checkSize(parcel, header, 4);
            index = parcel.readInt();
            break;
          case 2:
            // Strings are read by the helper from the header, with no fixed-size check.
            label = ParcelHelper.MapUtils.readString(parcel, header);
            break;
          case 3:
            ParcelHelper.MapUtils.checkSize(parcel, header, 4);
            value = parcel.readFloat();
            break;
          default:
            ParcelHelper.MapUtils.skipField(parcel, header);
            break;
          }
      }
    // Stopping anywhere but exactly at the block end counts as an overread; absent fields keep 0
    // or null.
    if (parcel.dataPosition() != allowedEnd)
      {
        throw new ApiException.ParcelOverreadException ("Overread allowed size end=" + allowedEnd, parcel);
      }
    else {
        return new PanoLink(index, label, value);
    }
  }

  @Override
  public final Object[] newArray(int length)
  {
    return new PanoLink[length];
  }
}
