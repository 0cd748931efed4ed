/*
 * Immutable, serializable latitude/longitude rectangle. The constructor validates each coordinate
 * through MapUtils and rejects inverted ranges, so every instance keeps min <= max on both axes.
 * Equality and hashing use the exact bits of all four bounds, and getCenter takes the midpoint of
 * each range.
 */
package app.drone;

import java.io.Serializable;

public final class GeoBoundingBox implements Serializable {
  
  public final double maxLatitude;
  
  public final double maxLongitude;
  
  public final double minLatitude;
  
  public final double minLongitude;
  
  public GeoBoundingBox(double minLatitude, double minLongitude, double maxLatitude, double maxLongitude) {
	    super();
	    MapUtils.validateLatitude(minLatitude);
	    MapUtils.validateLongitude(minLongitude);
	    MapUtils.validateLatitude(maxLatitude);
	    MapUtils.validateLongitude(maxLongitude);
	    // Equal bounds pass, giving a zero-span box; only a minimum greater than its maximum
	    // throws.
	    if (minLatitude > maxLatitude) {
	      throw new IllegalArgumentException("invalid latitude range: " + minLatitude + " " + maxLatitude);
	    }
	    if (minLongitude > maxLongitude) {
	      throw new IllegalArgumentException("invalid longitude range: " + minLongitude + " " + maxLongitude);
	    }
	    this.minLatitude = minLatitude;
	    this.minLongitude = minLongitude;
	    this.maxLatitude = maxLatitude;
	    this.maxLongitude = maxLongitude;
	  }
	  
	  @Override
	  public final boolean equals(Object obj) {
	    if (this == obj) {
	      return true;
	    } else if (!(obj instanceof GeoBoundingBox)) {
	      return false;
	    }
	    GeoBoundingBox other = (GeoBoundingBox) obj;
	    // Comparing raw bit patterns rather than using == keeps equals consistent with hashCode,
	    // which hashes the same bits.
	    if (Double.doubleToLongBits(maxLatitude) != Double.doubleToLongBits(other.maxLatitude)) {
	      return false;
	    } else if (Double.doubleToLongBits(maxLongitude) != Double.doubleToLongBits(other.maxLongitude)) {
	      return false;
	    } else if (Double.doubleToLongBits(minLatitude) != Double.doubleToLongBits(other.minLatitude)) {
	      return false;
	    } else if (Double.doubleToLongBits(minLongitude) != Double.doubleToLongBits(other.minLongitude)) {
	      return false;
	    }
	    return true;
	  }

	  public final GeoPoint getCenter() {
	    // Adding half the span to the minimum gives the midpoint, e.g. latitudes 10 to 20 give 10
	    // + 5 = 15.
	    final double latClipHalf = (maxLatitude - minLatitude) / 2;
	    final double lonClipHalf = (maxLongitude - minLongitude) / 2;

	    return new GeoPoint(minLatitude + latClipHalf, minLongitude + lonClipHalf);
	  }
	  
	  @Override
	  public final int hashCode() {
	    long latNorth = Double.doubleToLongBits(maxLatitude);
	    // Each double's 64 bits are folded to an int by xoring the high and low halves, then
	    // combined with multiplier 31 in a fixed field order.
	    int result = 31 + (int) (latNorth ^ latNorth >>> 32);

	    long lonEast = Double.doubleToLongBits(maxLongitude);
	    result = 31 * result + (int) (lonEast ^ lonEast >>> 32);

	    long latSouth = Double.doubleToLongBits(minLatitude);
	    result = 31 * result + (int) (latSouth ^ latSouth >>> 32);

	    long lonWest = Double.doubleToLongBits(minLongitude);
	    result = 31 * result + (int) (lonWest ^ lonWest >>> 32);

	    return result;
	  }
	  
	  @Override
	  public final String toString() {
	    StringBuilder builder = new StringBuilder();

	    builder.append("BoundingBox [minLatitude=");
	    builder.append(this.minLatitude);
	    builder.append(", minLongitude=");
	    builder.append(this.minLongitude);
	    builder.append(", maxLatitude=");
	    builder.append(this.maxLatitude);
	    builder.append(", maxLongitude=");
	    builder.append(this.maxLongitude);
	    builder.append("]");

	    return builder.toString();
	  }
}
