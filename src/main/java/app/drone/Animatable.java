package app.drone;

import java.util.List;

/**
 * Draws a route or the overlay on top of it.
 *
 */
public interface Animatable {

    /**
     * Draws the route with the given {@link Renderer}.
     *
     * @param renderer The {@link Renderer} that should be used to draw the route.
     * @param route    The route to draw.
     */
    void drawRoute(Renderer renderer, List<Item> route);

    /**
     * Draws the overlay with the given {@link Renderer}.
     *
     * @param renderer The {@link Renderer} that should be used to draw the overlay.
     * @param route    The route to draw.
     */
    void drawOverlay(Renderer renderer, List<Item> route);

    /**
     * Reset the Animatable to its default state.
     */
    void reset();

    /**
     * Scales the stroke widths for the zoom level.
     *
     * @param scale The factor applied to the base stroke widths.
     */
    void scaleStrokeWidth(float scale);

    /**
     * Scales the text sizes for the zoom level.
     *
     * @param scale The factor applied to the base text sizes.
     */
    void scaleTextSize(float scale);
}
