/*
 * Reads and writes ShapeOptions in a tagged-field parcel format. writeToParcel writes an object
 * header with a placeholder length, then each field as a header int followed by its value, and
 * finally patches in the length. fromParcel loops over field headers until that length is used up,
 * choosing a branch by field id. The Parcelable.Creator methods only forward to fromParcel or
 * build an array.
 */
package app.drone;

import android.os.Parcel;
import android.os.Parcelable;

public final class ShapeOptionsCreator implements Parcelable.Creator {
    public static ShapeOptions fromParcel(Parcel parcel) {
        // readHeader yields the end position of this object's data, which bounds the field loop
        // below.
        int end = ParcelHelper.MapUtils.readHeader(parcel);
        // Fields missing from the parcel keep these zero values, not the ShapeOptions defaults, so
        // a missing stroke width reads as 0 rather than 10.
        int version = 0;
        GeoPosition center = null;
        double radius = 0.0d;
        float strokeWidth = 0.0f;
        int strokeColor = 0;
        int fillColor = 0;
        float zIndex = 0.0f;
        boolean visible = false;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The lower 16 bits of a field header hold the field id.
            switch (header & 65535) {
                case 1:
                    // checkSize is given the width each field must have: 4 for int, float and
                    // boolean fields, 8 for the double radius.
                    ParcelHelper.MapUtils.checkSize(parcel, header, 4);
                    version = parcel.readInt();
                    break;
                case 2:
                    center = (GeoPosition) ParcelHelper.MapUtils.readParcelable(parcel, header, GeoPosition.CREATOR);
                    break;
                case 3:
                    ParcelHelper.MapUtils.checkSize(parcel, header, 8);
                    radius = parcel.readDouble();
                    break;
                case 4:
                    ParcelHelper.MapUtils.checkSize(parcel, header, 4);
                    strokeWidth = parcel.readFloat();
                    break;
                case 5:
                    ParcelHelper.MapUtils.checkSize(parcel, header, 4);
                    strokeColor = parcel.readInt();
                    break;
                case 6:
                    ParcelHelper.MapUtils.checkSize(parcel, header, 4);
                    fillColor = parcel.readInt();
                    break;
                case 7:
                    ParcelHelper.MapUtils.checkSize(parcel, header, 4);
                    zIndex = parcel.readFloat();
                    break;
                case 8:
                    ParcelHelper.MapUtils.checkSize(parcel, header, 4);
                    visible = parcel.readInt() != 0;
                    break;
                default:
                    // An unrecognized field id is handed to skipField instead of raising an error,
                    // and the loop moves on to the next header.
                    ParcelHelper.MapUtils.skipField(parcel, header);
                    break;
            }
        }
        // The loop stops only at or past end, so a mismatch here means the last field read past
        // the object's bounds.
        if (parcel.dataPosition() != end) {
            throw new ApiException.ParcelOverreadException("Overread allowed size end=" + end, parcel);
        }
        return new ShapeOptions(version, center, radius, strokeWidth, strokeColor, fillColor, zIndex, visible);
    }

    static void writeToParcel(ShapeOptions shapeOptions, Parcel parcel, int flags) {
        // Object header; its length is filled in at the end.
        parcel.writeInt(-45243);
        // Placeholder length, overwritten at the end once the size of the field bytes is known.
        parcel.writeInt(0);
        int start = parcel.dataPosition();
        // Field headers hold the payload size in the upper 16 bits and the field id in the lower 16 bits.
        parcel.writeInt(262145);
        parcel.writeInt(shapeOptions.version);
        // Field id 2 and the flags are passed to writeParcelable for the nested center.
        ParcelHelper.MapUtils.writeParcelable(parcel, 2, shapeOptions.center, flags);
        // 524291 is 0x00080003, an 8-byte payload with field id 3 for the double radius; 262145 is
        // 0x00040001, a 4-byte payload with id 1, and the other headers follow the same 0x0004
        // pattern.
        parcel.writeInt(524291);
        parcel.writeDouble(shapeOptions.radius);
        parcel.writeInt(262148);
        parcel.writeFloat(shapeOptions.strokeWidth);
        parcel.writeInt(262149);
        parcel.writeInt(shapeOptions.strokeColor);
        parcel.writeInt(262150);
        parcel.writeInt(shapeOptions.fillColor);
        parcel.writeInt(262151);
        parcel.writeFloat(shapeOptions.zIndex);
        parcel.writeInt(262152);
        parcel.writeInt(shapeOptions.visible ? 1 : 0);
        int end = parcel.dataPosition();
        // Back-patches the slot four bytes before start with the data length, then returns to end
        // so later writes follow this object; without the center bytes the fixed fields take 8 +
        // 12 + 5 × 8 = 60 bytes.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    public final Object createFromParcel(Parcel parcel) {
        return fromParcel(parcel);
    }

    public final Object[] newArray(int size) {
        return new ShapeOptions[size];
    }
}
