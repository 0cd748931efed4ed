/*
 * Declares a single no-argument callback for an implementing object.
 */
package app.drone;

public interface CallbackTarget {
	void onCallback();
}
