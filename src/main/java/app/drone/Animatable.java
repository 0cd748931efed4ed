package app.drone;

import java.util.List;

/**
 * A render-theme instruction: it draws the nodes and ways that its rule matches.
 *
 */
public interface Animatable {

    /**
     * Draws this instruction for the current node with the given {@link Renderer}.
     *
     * @param renderer The {@link Renderer} that should be used to draw the node.
     * @param tags     The node's tags.
     */
    void drawRoute(Renderer renderer, List<Item> tags);

    /**
     * Draws this instruction for the current way with the given {@link Renderer}.
     *
     * @param renderer The {@link Renderer} that should be used to draw the way.
     * @param tags     The way's tags.
     */
    void drawOverlay(Renderer renderer, List<Item> tags);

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
     * Scales the text sizes by the text scale factor.
     *
     * @param scale The factor applied to the base text sizes.
     */
    void scaleTextSize(float scale);
}
