package app.drone;

/**
 * Wraps an object (the activity, an inflater, a view, a camera position) for a call to the map
 * service, which unwraps it.
 */
public final class ActivityWrapper implements IDelegate {
	private final Object wrapped;

	/**
	 * Private, so every instance comes from wrap. unwrap relies on this to recognise its own
	 * objects.
	 */
	private ActivityWrapper(Object wrapped) {
		this.wrapped = wrapped;
	}

	public static IDelegate wrap(Object object) {
		return new ActivityWrapper(object);
	}

	/** @return the wrapped object, or null for anything not made by wrap. */
	public static Object unwrap(IDelegate delegate) {
		return delegate instanceof ActivityWrapper ? ((ActivityWrapper) delegate).wrapped : null;
	}
}
