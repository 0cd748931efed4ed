/*
 * Reads and writes PolylineSpec in a Parcel using a tagged-field layout: a header holding the
 * payload length, then fields that each begin with an int whose low 16 bits are the field id and
 * whose high bits are the size. writeToParcel writes a zero length first and fills in the real
 * length once the payload is written. readFromParcel reads fields in any order up to the end
 * position that readHeader returns and skips ids it does not know.
 */
package app.drone;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class PolylineSpecCreator implements Parcelable.Creator {
    public static PolylineSpec readFromParcel(Parcel parcel) {
        int _body = ParcelHelper.MapUtils.readHeader(parcel);
        // These defaults remain for any field the parcel does not contain.
        float width = 0.0F;
        int color = 0;
        ArrayList points = null;
        float alpha = 0.0F;
        boolean geodesic = false;
        int zIndex = 0;
        boolean visible = false;
        while (parcel.dataPosition() < _body) {
            int _field = parcel.readInt();
            // The mask keeps the field id. For example, 262145 is 0x40001, which gives id 1 and
            // size 4 in the high half.
            switch (65535 & _field) {
                case 1:
                    // Every fixed field is checked against a size of 4 before its int or float is
                    // read.
                    ParcelHelper.MapUtils.checkSize(parcel, _field, 4);
                    color = parcel.readInt();
                    break;
                case 2:
                    points = ParcelHelper.MapUtils.createTypedArrayList(parcel, _field, GeoPosition.CREATOR);
                    break;
                case 3:
                    ParcelHelper.MapUtils.checkSize(parcel, _field, 4);
                    width = parcel.readFloat();
                    break;
                case 4:
                    ParcelHelper.MapUtils.checkSize(parcel, _field, 4);
                    zIndex = parcel.readInt();
                    break;
                case 5:
                    ParcelHelper.MapUtils.checkSize(parcel, _field, 4);
                    alpha = parcel.readFloat();
                    break;
                case 6:
                    ParcelHelper.MapUtils.checkSize(parcel, _field, 4);
                    geodesic = parcel.readInt() != 0;
                    break;
                case 7:
                    ParcelHelper.MapUtils.checkSize(parcel, _field, 4);
                    visible = parcel.readInt() != 0;
                    break;
                // Ids outside 1 to 7 are passed over by skipField instead of causing a failure.
                default:
                    ParcelHelper.MapUtils.skipField(parcel, _field);
            }
        }
        // A field that ran past the recorded end leaves the position beyond _body, so the parse is
        // rejected.
        if (parcel.dataPosition() != _body) {
            throw new ApiException.ParcelOverreadException("Overread allowed size end=" + _body, parcel);
        } else {
            return new PolylineSpec(color, points, width, zIndex, alpha, geodesic, visible);
        }
    }

    static void writeToParcel(PolylineSpec object, Parcel parcel) {
        // Writes a fixed marker int, then a zero placeholder for the payload length.
        parcel.writeInt(-45243);
        parcel.writeInt(0);
        // The payload starts right after the placeholder, and this position is used to measure and
        // patch the length.
        int _body = parcel.dataPosition();

        // each field header packs (size << 16) | field id
        parcel.writeInt(262145);
        parcel.writeInt(object.color);
        // The points list goes under id 2 with its own header, which writeTypedList writes.
        ParcelHelper.MapUtils.writeTypedList(parcel, 2, object.points);
        parcel.writeInt(262147);
        parcel.writeFloat(object.width);
        parcel.writeInt(262148);
        parcel.writeInt(object.zIndex);
        parcel.writeInt(262149);
        parcel.writeFloat(object.alpha);
        parcel.writeInt(262150);
        parcel.writeInt(object.geodesic ? 1 : 0);
        parcel.writeInt(262151);
        parcel.writeInt(object.visible ? 1 : 0);

        int _end = parcel.dataPosition();
        int _result = _end - _body;
        // Moves back 4 bytes to the placeholder, writes the payload length there, then returns to
        // the end so that later writes append after this object.
        parcel.setDataPosition(_body - 4);
        parcel.writeInt(_result);
        parcel.setDataPosition(_end);
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return new PolylineSpec[size];
    }
}
