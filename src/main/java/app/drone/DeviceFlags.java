package app.drone;

/**
 * How the flight screen runs: ARDroneFlight sets these before it starts (the main controller
 * app is controllerMode only).
 */
public final class DeviceFlags {
	/**
	 * These are static, so they are shared by the whole process and must be set before the screen
	 * starts.
	 */
	public static boolean embeddedMode = false;
	public static boolean hostedMode = false;
	public static boolean viewerMode = false;
	public static boolean controllerMode = false;
}
