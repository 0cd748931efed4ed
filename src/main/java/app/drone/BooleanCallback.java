/*
 * Callback that receives a single true or false result.
 */
package app.drone;

public interface BooleanCallback {
	void onResult(boolean result);
}
