package app.drone;

import java.util.List;

public final class VectorPathNode implements Animatable {
    /**
     * The drawing level.
     */
    private final int level;
    /**
     * The paint used to fill.
     */
    private final Texture fillPaint;
    /**
     * The paint used to stroke.
     */
    private final Texture strokePaint;
    /**
     * The unscaled stroke width.
     */
    private final float strokeWidth;

    public VectorPathNode(VectorPathBuilder builder) {
        this.fillPaint = builder.fillPaint;
        this.level = builder.level;
        this.strokePaint = builder.strokePaint;
        this.strokeWidth = builder.strokeWidth;
    }

    @Override
    public void reset() {
        // Releases both paints. The node must not be drawn after reset.
        this.fillPaint.release();
        this.strokePaint.release();
    }

    @Override
    public void drawRoute(Renderer renderer, List<Item> items) {
    }

    @Override
    public void drawOverlay(Renderer renderer, List<Item> items) {
        renderer.addLayerPaints(this.fillPaint, this.strokePaint, this.level);
    }

    /**
     * Scales from the unscaled width, so calls do not compound. For example, width 2 at scale
     * 3 gives 6, and a later scale of 1.5 gives 3.
     */
    @Override
    public void scaleStrokeWidth(float scale) {
        if (this.strokePaint != null) {
            this.strokePaint.setStrokeWidth(this.strokeWidth * scale);
        }
    }

    @Override
    public void scaleTextSize(float scale) {
    }
}
