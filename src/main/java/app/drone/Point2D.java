/*
 * Mutable pixel point whose equality compares coordinate bit patterns, so NaN equals NaN and 0.0
 * differs from -0.0; hashCode uses the same bits, and changing x or y after hashing breaks
 * lookups.
 */
package app.drone;

/**
 * A point in pixel coordinates. Two points are equal when both coordinates are equal.
 */
public class Point2D {
	public double x;
	public double y;

	public Point2D(double x, double y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof Point2D)) {
			return false;
		}
		Point2D other = (Point2D) obj;
		return Double.doubleToLongBits(x) == Double.doubleToLongBits(other.x)
				&& Double.doubleToLongBits(y) == Double.doubleToLongBits(other.y);
	}

	@Override
	public int hashCode() {
		long bitsX = Double.doubleToLongBits(x);
		long bitsY = Double.doubleToLongBits(y);
		// Folds each 64-bit pattern to 32 bits by XORing its halves, then combines them as 31 *
		// (31 + hx) + hy.
		return 31 * (31 + (int) (bitsX ^ bitsX >>> 32)) + (int) (bitsY ^ bitsY >>> 32);
	}

	@Override
	public String toString() {
		return "Point2D [x=" + x + ", y=" + y + "]";
	}
}
