package app.drone;

import android.location.Location;

/**
 * Smooths GPS fixes with a Kalman filter on a constant-velocity model. The state holds latitude
 * and longitude in thousandths of a degree and their change per fix. A fix's accuracy (metres) is
 * its measurement error; the noise given to the constructor is the expected acceleration (metres
 * per fix squared) of the drone.
 */
public final class LocationFilter {
	/** Metres in a thousandth of a degree of latitude. */
	private static final double METRES_PER_UNIT = 111.32;

	/** The last fix handed to update(). */
	public static Location lastLocation;

	public final Kalman inner;

	public LocationFilter(double noise) {
		// Metres become thousandths of a degree: a noise of 2 m becomes about 0.018.
		inner = new Kalman(noise / METRES_PER_UNIT);
	}

	/**
	 * Adds a fix; inner.state then holds the smoothed position.
	 */
	public void update(Location location) {
		// Static, so this holds the last fix given to any filter.
		lastLocation = location;
		// Accuracy is floored at 1 m, so a reported 0 never gives zero measurement variance. With
		// an accuracy of 5 m, the error is about 0.0449 and the variance about 0.00202.
		double error = Math.max(location.getAccuracy(), 1.0) / METRES_PER_UNIT;
		inner.update(location.getLatitude() * 1000.0, location.getLongitude() * 1000.0, error * error);
	}

	/**
	 * Filter with state x = (lat, lon, lat rate, lon rate), one step a fix.
	 */
	public static final class Kalman {
		/** Transition: position += rate. */
		private static final Matrix F = new Matrix(new double[][] { { 1, 0, 1, 0 }, { 0, 1, 0, 1 },
				{ 0, 0, 1, 0 }, { 0, 0, 0, 1 } });
		/** Measurement: the position. */
		private static final Matrix H = new Matrix(new double[][] { { 1, 0, 0, 0 }, { 0, 1, 0, 0 } });

		public final Matrix state = new Matrix(new double[4][1]);
		private Matrix covariance;
		private final Matrix processNoise;

		Kalman(double acceleration) {
			// q is the acceleration squared, the variance of one step's acceleration.
			double q = acceleration * acceleration;
			// a constant acceleration over one step moves the position by a/2 and the rate by a
			processNoise = new Matrix(new double[][] { { q / 4, 0, q / 2, 0 }, { 0, q / 4, 0, q / 2 },
					{ q / 2, 0, q, 0 }, { 0, q / 2, 0, q } });
		}

		void update(double lat, double lon, double variance) {
			Matrix measurement = new Matrix(new double[][] { { lat }, { lon } });
			// No covariance yet means no fix yet. The rates stay 0, and every state entry gets the
			// fix's variance.
			if (covariance == null) {
				// the first fix is taken as it is, at rest
				state.matrix[0][0] = lat;
				state.matrix[1][0] = lon;
				covariance = new Matrix(new double[][] { { variance, 0, 0, 0 }, { 0, variance, 0, 0 },
						{ 0, 0, variance, 0 }, { 0, 0, 0, variance } });
				return;
			}
			// predict
			Matrix predicted = F.times(state);
			// P = F·P·Fᵀ + Q: uncertainty grows by the process noise at each step.
			Matrix p = F.times(covariance).times(F.transpose()).plus(processNoise);
			// correct
			Matrix innovation = measurement.minus(H.times(predicted));
			// S = H·P·Hᵀ + R, where R is the fix's variance on both axes.
			Matrix s = H.times(p).times(H.transpose());
			s.matrix[0][0] += variance;
			s.matrix[1][1] += variance;
			// S is 2x2, so the closed-form inverse suffices.
			Matrix gain = p.times(H.transpose()).times(s.inverse2());
			Matrix corrected = predicted.plus(gain.times(innovation));
			// state is final and public, so it is updated in place rather than replaced.
			for (int i = 0; i < 4; i++) {
				state.matrix[i][0] = corrected.matrix[i][0];
			}
			// P = P − K·H·P, the covariance after the fix.
			covariance = p.minus(gain.times(H).times(p));
		}
	}

	/**
	 * A small dense matrix.
	 */
	public static final class Matrix {
		public final double[][] matrix;

		Matrix(double[][] matrix) {
			this.matrix = matrix;
		}

		/**
		 * This matrix's column count must equal other's row count; the result has this's rows and
		 * other's columns.
		 */
		Matrix times(Matrix other) {
			int rows = matrix.length;
			int columns = other.matrix[0].length;
			double[][] result = new double[rows][columns];
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < columns; j++) {
					for (int k = 0; k < other.matrix.length; k++) {
						result[i][j] += matrix[i][k] * other.matrix[k][j];
					}
				}
			}
			return new Matrix(result);
		}

		Matrix plus(Matrix other) {
			return combine(other, 1);
		}

		Matrix minus(Matrix other) {
			return combine(other, -1);
		}

		/**
		 * Both matrices must have the same shape.
		 */
		private Matrix combine(Matrix other, double sign) {
			double[][] result = new double[matrix.length][matrix[0].length];
			for (int i = 0; i < result.length; i++) {
				for (int j = 0; j < result[0].length; j++) {
					result[i][j] = matrix[i][j] + sign * other.matrix[i][j];
				}
			}
			return new Matrix(result);
		}

		Matrix transpose() {
			double[][] result = new double[matrix[0].length][matrix.length];
			for (int i = 0; i < matrix.length; i++) {
				for (int j = 0; j < matrix[0].length; j++) {
					result[j][i] = matrix[i][j];
				}
			}
			return new Matrix(result);
		}

		/** Inverse of a 2x2 matrix. */
		Matrix inverse2() {
			double a = matrix[0][0], b = matrix[0][1], c = matrix[1][0], d = matrix[1][1];
			double det = a * d - b * c;
			// A zero determinant gives infinite or NaN entries.
			return new Matrix(new double[][] { { d / det, -b / det }, { -c / det, a / det } });
		}
	}
}
