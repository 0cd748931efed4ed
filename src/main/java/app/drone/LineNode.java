/*
 * Strokes a way with the paint, drawing level and unscaled width taken from a LineBuilder. On
 * overlay drawing it hands the paint to the renderer at its level, and zoom changes rescale the
 * paint's width.
 */
package app.drone;

import java.util.List;

/**
 * Strokes a way (the line element).
 */
public final class LineNode implements Animatable {
    private final int level;
    private final Texture strokePaint;
    private final float strokeWidth;

    public LineNode(LineBuilder builder) {
        this.level = builder.level;
        this.strokePaint = builder.strokePaint;
        this.strokeWidth = builder.strokeWidth;
    }

    @Override
    public void reset() {
        // Releases the paint taken from the builder, which is the same object the renderer
        // receives.
        this.strokePaint.release();
    }

    @Override
    public void drawRoute(Renderer renderer, List<Item> tags) {
    }

    @Override
    public void drawOverlay(Renderer renderer, List<Item> tags) {
        renderer.addLayer(this.strokePaint, this.level);
    }

    /**
     * Scales from the unscaled width, so zoom calls do not compound.
     */
    @Override
    public void scaleStrokeWidth(float scale) {
        this.strokePaint.setStrokeWidth(this.strokeWidth * scale);
    }

    @Override
    public void scaleTextSize(float scale) {
    }
}
