package app.drone;

import java.util.List;

/**
 * Condition/Filter that accepts anything.
 */
final class AcceptAll implements Filter, Condition, Destination {
	/**
	 * The single constant instance that is going to be used whenever such a Condition/Filter is needed.
	 */
	static final AcceptAll INSTANCE = new AcceptAll();

	/**
	 * Private constructor: use the {@link #INSTANCE} constant.
	 */
	private AcceptAll() {
		super();
	}

	@Override
	public final boolean includes(final Filter filter) {
		// True only for this same instance. Any other filter is rejected, even one that accepts
		// everything.
		return filter == this;
	}

	@Override
	public final boolean and(final Condition condition) {
		return condition == this;
	}

	@Override
	public final boolean accept(final Destination rule) {
		return rule == this;
	}

	@Override
	public final boolean isSatisfied(final WayTags closed) {
		// Every closed state satisfies this condition.
		return true;
	}

	@Override
	public final boolean accepts(final ElementType type) {
		return true;
	}

	@Override
	public final boolean accepts(final List<Item> items) {
		// Accepts any list, including an empty one.
		return true;
	}
}
