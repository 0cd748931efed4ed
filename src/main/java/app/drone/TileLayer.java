package app.drone;

/**
 * A layer of the map rendered on its own worker thread whenever it is dirty. The thread sleeps on
 * the layer's monitor; callers set their flag and call notify() on the layer. While paused it
 * renders nothing.
 */
public abstract class TileLayer implements Runnable {
	private Thread thread;
	private boolean paused;
	private boolean finished;

	/**
	 * Starts the worker thread, once.
	 */
	public final synchronized void start() {
		// Later calls do nothing, so the thread is started only once.
		if (thread == null) {
			thread = new Thread(this, getTag());
			thread.setPriority(getPriority().priority);
			thread.start();
		}
	}

	/**
	 * Pauses (false) or resumes (true) the rendering.
	 */
	public final synchronized void setActive(boolean active) {
		paused = !active;
		notify();
	}

	/**
	 * Ends the worker thread; release() runs on it before it ends.
	 */
	public final synchronized void finish() {
		finished = true;
		notify();
	}

	@Override
	public final void run() {
		while (true) {
			synchronized (this) {
				// Re-checked after every wake-up; anyone who sets the dirty flag must call
				// notify() or the thread keeps sleeping.
				while (!finished && (paused || !isDirty())) {
					try {
						wait();
					} catch (InterruptedException e) {
						// An interrupt ends the thread like finish().
						finished = true;
					}
				}
				if (finished) {
					break;
				}
			}
			// Rendered outside the lock, so setActive and finish never wait for a frame.
			renderFrame();
		}
		// Runs once the loop ends, on the worker thread.
		release();
	}

	/** Frees what the layer holds, on the worker thread, once it ends. */
	protected abstract void release();

	/** Renders one frame. */
	protected abstract void renderFrame();

	/** @return the name of the worker thread. */
	protected abstract String getTag();

	/** @return the priority of the worker thread. */
	protected abstract ThreadPriority getPriority();

	/** @return true if a frame needs to be rendered. */
	protected abstract boolean isDirty();
}
