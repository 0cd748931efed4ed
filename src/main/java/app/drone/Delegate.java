package app.drone;

/**
 * A lifecycle delegate that a LoadQueue loads (the map service's side of the map fragment).
 */
public interface Delegate {

	/**
	 * Hands a loaded delegate to its queue, which runs the lifecycle steps queued until then.
	 */
	final class Callback {
		private final LoadQueue queue;

		public Callback(LoadQueue queue) {
			this.queue = queue;
		}

		@SuppressWarnings("unchecked")
		public final void onReady(Delegate delegate) {
			// target is set before the queue drains, so every replayed action sees the loaded
			// delegate.
			queue.target = delegate;
			while (!queue.pending.isEmpty()) {
				((LoadQueue.PendingAction) queue.pending.removeFirst()).run();
			}
			// The saved state is dropped once the replayed steps have used it.
			queue.savedState = null;
		}
	}
}
