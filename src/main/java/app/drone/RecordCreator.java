/*
 * Writes and reads a Record as a length-prefixed block of tagged int fields; writeRecord and
 * createFromParcel must agree on the field tags.
 */
package app.drone;

import android.os.Parcel;
import android.os.Parcelable;

public final class RecordCreator implements Parcelable.Creator  {
	  static void writeRecord(Record obj, Parcel dest) {
		    dest.writeInt(0xFFFF4F45);
		    // Placeholder for the block size, patched once the fields are written.
		    dest.writeInt(0);
		    final int structStart = dest.dataPosition();
		    
		    dest.writeInt(0x00040001);
		    dest.writeInt(obj.numFiles);
  
		    dest.writeInt(0x000403E8);
		    dest.writeInt(obj.id);
  
		    dest.writeInt(0x00040002);
		    dest.writeInt(obj.numRecords);
  
		    // Patch the struct size in front of the written fields
		    final int structSize = dest.dataPosition() - structStart;
		    dest.setDataPosition(structStart - 4);
		    dest.writeInt(structSize);
		    dest.setDataPosition(structStart + structSize);
		  }
		  
		  public Object createFromParcel(Parcel in) {
		    int id = 0;
		    int numFiles = 0;
		    int numRecords = 0;
		    
		    final int end = ParcelHelper.MapUtils.readHeader(in);
		    
		    while (in.dataPosition() < end) {
		      int header = in.readInt();
		      
		      // The low 16 bits of a header pick the field: 1 is numFiles, 2 is numRecords and
		      // 1000 (0x03E8) is id. Other fields are skipped, and absent fields stay 0.
		      switch (header & 0xFFFF) {
		        case 1:
		          ParcelHelper.MapUtils.checkSize(in, header, 4);
		          numFiles = in.readInt();
		          break;
		        
		        case 2:
		          ParcelHelper.MapUtils.checkSize(in, header, 4);
		          numRecords = in.readInt();
		          break;
		        
		        case 1000:
		          ParcelHelper.MapUtils.checkSize(in, header, 4);
		          id = in.readInt();
		          break;
		        
		        default:
		          ParcelHelper.MapUtils.skipField(in, header);
		          break;
		      }
		    }
		    // Reading past the end set by readHeader throws.
		    if (in.dataPosition() != end) {
		      throw new ApiException.ParcelOverreadException("Overread allowed size end=" + end, in);
		    }
		    return new Record(id, numFiles, numRecords);
		  }
		  
		  public Object[] newArray(int size)  {
		    return new Record[size];
		  }
		}
