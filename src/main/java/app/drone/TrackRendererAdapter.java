package app.drone;

import java.util.List;

/**
 * Draws a route from a single {@link StyleSheet}; zooming does nothing.
 */
public final class TrackRendererAdapter implements Animatable {
	/**
	 * The StyleSheet that is associated with the route
	 */
	private final StyleSheet route;

	/**
	 * Constructor for the adapter
	 * @param handler The handler containing the source
	 * StyleSheet for this route
	 */
	public TrackRendererAdapter(final SrcAttributeHandler handler) {
		// The sheet reference is copied once here. A later reassignment of handler.source has no
		// effect on this adapter.
		this.route = handler.source;
	}

	/**
	 * A simple reset of the animation
	 *
	 * @see Animatable#reset()
	 */
	@Override
	public final void reset() {
		this.route.release();
	}

	/**
	 * The drawRoute function that actually draws the route.
	 *
	 * @see Animatable#drawRoute(Renderer, List)
	 */
	@Override
	public final void drawRoute(final Renderer renderer, final List<Item> path) {
		// The path list is ignored. Only the style sheet decides what is drawn.
		renderer.addIconAtOrigin(this.route);
	}

	/**
	 * @see Animatable#drawOverlay(Renderer, List)
	 */
	@Override
	public final void drawOverlay(final Renderer renderer, final List<Item> path) {
		renderer.addIconAtCenter(this.route);
	}

	/**
	 * @see Animatable#scaleStrokeWidth(float)
	 */
	@Override
	public final void scaleStrokeWidth(final float scale) {
		// do nothing
	}

	/**
	 * @see Animatable#scaleTextSize(float)
	 */
	@Override
	public final void scaleTextSize(final float scale) {
		// do nothing
	}


}
