package app.drone;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the map service's client.
 */
public final class ParcelHelper {
	private ParcelHelper() {
	}

	/**
	 * The parcel layout of the option classes that go to the map service: an object is the header
	 * int 0xFFFF4F45, its length in bytes and its fields; a field is a header int (length << 16 |
	 * id; a length of 0xFFFF means the next int holds it) and its value. Also the client's start
	 * (initialize) and the camera and icon factories.
	 */
	public static final class MapUtils {
		/**
		 * These are the low 16 bits of the object header. Combined with length 0xFFFF, they give
		 * the int -45243 that the creators write.
		 */
		private static final int OBJECT_ID = 0x4F45;

		private MapUtils() {
		}

		/**
		 * @throws ErrorCodeException with the status when the map service cannot be used.
		 */
		public static void initialize(Activity activity) throws ErrorCodeException {
			int status = AvailabilityMessages.getStatus(activity);
			if (status != AvailabilityMessages.SUCCESS) {
				throw new ErrorCodeException(status);
			}
		}

		/** A camera update that moves the camera to the given position. */
		public static DelegateHolder toCameraUpdate(CameraPosition position) {
			return new DelegateHolder(ActivityWrapper.wrap(position));
		}

		public static IconDescriptor defaultIcon() {
			return new IconDescriptor(-1.0F);
		}

		public static IconDescriptor hueIcon(float hue) {
			return new IconDescriptor(hue);
		}

		/** -1 (unset) gives null. */
		public static Boolean toBoolean(byte value) {
			// Any negative byte reads as unset, not only -1, and any non-zero positive byte reads
			// as true.
			return value < 0 ? null : Boolean.valueOf(value != 0);
		}

		private static int readSize(Parcel parcel, int header) {
			// 0xFFFF in the top half means the next int holds the length. For example, header
			// 0x00040005 gives 4 without reading further.
			return (header & 0xFFFF0000) != 0xFFFF0000 ? header >>> 16 : parcel.readInt();
		}

		/**
		 * Reads an object's header.
		 *
		 * @return the parcel position where the object ends.
		 */
		public static int readHeader(Parcel parcel) {
			int header = parcel.readInt();
			int size = readSize(parcel, header);
			int start = parcel.dataPosition();
			// The id is checked after the size is read, so on failure the position has already
			// moved past the header.
			if ((header & 0xFFFF) != OBJECT_ID) {
				throw new ApiException.ParcelOverreadException("Expected object header, got 0x" + Integer.toHexString(header), parcel);
			}
			int end = start + size;
			// end < start catches a negative size or an overflow. The object must fit within the
			// parcel's data.
			if (end < start || end > parcel.dataSize()) {
				throw new ApiException.ParcelOverreadException("Size read is invalid start=" + start + " end=" + end, parcel);
			}
			return end;
		}

		/** Reads a field's length, which must be the given one. */
		public static void checkSize(Parcel parcel, int header, int expected) {
			int size = readSize(parcel, header);
			if (size != expected) {
				throw new ApiException.ParcelOverreadException("Expected size " + expected + " got " + size, parcel);
			}
		}

		public static void skipField(Parcel parcel, int header) {
			int size = readSize(parcel, header);
			// This moves past the field's value by its length without reading it.
			parcel.setDataPosition(parcel.dataPosition() + size);
		}

		public static <T> T readParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
			int size = readSize(parcel, header);
			int start = parcel.dataPosition();
			// A zero-length field reads as null without calling the creator.
			if (size == 0) {
				return null;
			}
			T value = creator.createFromParcel(parcel);
			// Jumping to start + size skips any bytes the creator left unread, so the next field
			// header is found.
			parcel.setDataPosition(start + size);
			return value;
		}

		public static String readString(Parcel parcel, int header) {
			int size = readSize(parcel, header);
			int start = parcel.dataPosition();
			if (size == 0) {
				return null;
			}
			String value = parcel.readString();
			parcel.setDataPosition(start + size);
			return value;
		}

		public static <T> ArrayList<T> createTypedArrayList(Parcel parcel, int header, Parcelable.Creator<T> creator) {
			int size = readSize(parcel, header);
			int start = parcel.dataPosition();
			if (size == 0) {
				return null;
			}
			ArrayList<T> value = parcel.createTypedArrayList(creator);
			parcel.setDataPosition(start + size);
			return value;
		}

		/** Writes a field header with a length to be filled in by endField. */
		static int beginField(Parcel parcel, int id) {
			// This always uses the long form, with 0xFFFF in the length half, so the length goes
			// in the next int, which endField patches.
			parcel.writeInt(0xFFFF0000 | id);
			parcel.writeInt(0);
			// This returns the position just after the placeholder, and endField writes the length
			// at start - 4.
			return parcel.dataPosition();
		}

		static void endField(Parcel parcel, int start) {
			int end = parcel.dataPosition();
			parcel.setDataPosition(start - 4);
			// The length excludes the header ints. For example, a 12-byte value started at 100
			// leaves 12 at position 96.
			parcel.writeInt(end - start);
			parcel.setDataPosition(end);
		}

		/** A null value writes nothing. */
		public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags) {
			if (value == null) {
				return;
			}
			int start = beginField(parcel, id);
			value.writeToParcel(parcel, flags);
			endField(parcel, start);
		}

		public static void writeString(Parcel parcel, int id, String value) {
			// As with writeParcelable, a null string writes no field.
			if (value == null) {
				return;
			}
			int start = beginField(parcel, id);
			parcel.writeString(value);
			endField(parcel, start);
		}

		public static <T extends Parcelable> void writeTypedList(Parcel parcel, int id, List<T> value) {
			if (value == null) {
				return;
			}
			int start = beginField(parcel, id);
			parcel.writeTypedList(value);
			endField(parcel, start);
		}

		public static <T extends Parcelable> void writeTypedArray(Parcel parcel, int id, T[] value, int flags) {
			if (value == null) {
				return;
			}
			int start = beginField(parcel, id);
			parcel.writeTypedArray(value, flags);
			endField(parcel, start);
		}
	}
}
