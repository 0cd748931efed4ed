/*
 * Immutable coordinate whose constructor validates both values through MapUtils. Value equality
 * and hashing work on the exact bits of both fields, and compareTo gives an ordering for sorting.
 */
package app.drone;

import java.io.Serializable;

/**
 * Immutable coordinate that represents a geographical position. It consists of a
 * latitude and a longitude.
 */
public class GeoPoint implements Serializable, Comparable {

  public final double latitude;

  public final double longitude;

  @Override
  public int compareTo(Object o) {
    // Orders by longitude first and uses latitude only to break ties, e.g. (lat 50, lon 10) sorts
    // before (lat 0, lon 20). A non-GeoPoint argument throws ClassCastException at this cast.
    final GeoPoint other = (GeoPoint) o;
    if (this.longitude > other.longitude) {
      return 1;
    } else if (this.longitude < other.longitude) {
      return -1;
    } else if (this.latitude > other.latitude) {
      return 1;
    } else if (this.latitude < other.latitude) {
      return -1;
    } else {
      return 0;
    }
  }
  
  /**
   * Constructor that set the coordinate.
   *
   * @param latitude the latitude
   * @param longitude the longitude
   */
  public GeoPoint(double latitude, double longitude) {
    super();
    MapUtils.validateLatitude(latitude);
    MapUtils.validateLongitude(longitude);
    this.latitude = latitude;
    this.longitude = longitude;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (!(obj instanceof GeoPoint)) {
      return false;
    }
    GeoPoint other = (GeoPoint) obj;
    // Bit comparison matches hashCode, which hashes the same bit patterns.
    if (Double.doubleToLongBits(latitude) != Double.doubleToLongBits(other.latitude)) {
      return false;
    } else if (Double.doubleToLongBits(longitude) != Double.doubleToLongBits(other.longitude)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    final long lat = Double.doubleToLongBits(latitude);
    // Folds each 64-bit pattern to an int by xoring its halves, then combines the two with
    // multiplier 31.
    int result = 31 + (int) (lat ^ lat >>> 32);
    final long lon = Double.doubleToLongBits(longitude);
    result = 31 * result + (int) (lon ^ lon >>> 32);
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("GeoPoint [latitude=");
    builder.append(this.latitude);
    builder.append(", longitude=");
    builder.append(this.longitude);
    builder.append("]");

    return builder.toString();
  }
  
}
