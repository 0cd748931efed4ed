package app.drone;

/**
 * Priorities of the map's worker threads.
 */
public enum ThreadPriority {
	/**
	 * Passed to Thread.setPriority; 3 is below Thread.NORM_PRIORITY (5).
	 */
	BELOW_NORMAL(3);

	final int priority;

	private ThreadPriority(int priority) {
		this.priority = priority;
	}
}
