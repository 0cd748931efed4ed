package app.drone;

import java.util.List;

/**
 * Writes a way's name along the way (the pathText element).
 */
public final class PathTextOverlay implements Animatable {
    /**
     * The paints are taken from the style and changed in place by this class.
     */
    private final LabelFormatter labelFormatter;
    private final float baseSize;
    private final Texture textPaint;
    private final Texture outlinePaint;

    public PathTextOverlay(LabelStyle labelStyle) {
        this.labelFormatter = labelStyle.labelFormatter;
        this.baseSize = labelStyle.baseSize;
        this.textPaint = labelStyle.textPaint;
        this.outlinePaint = labelStyle.outlinePaint;
        // The text is centred on the segment it is written along.
        this.textPaint.setTextAlign(Alignment.CENTER);
        this.outlinePaint.setTextAlign(Alignment.CENTER);
    }

    /**
     * Path text belongs to ways only, so the node callback draws nothing.
     */
    @Override
    public void reset() {
    }

    @Override
    public void drawRoute(Renderer renderer, List<Item> tags) {
    }

    @Override
    public void drawOverlay(Renderer renderer, List<Item> tags) {
        String text = this.labelFormatter.format(tags);
        // A null from the formatter means the tags give no text, and nothing is added.
        if (text != null) {
            // The outline goes first so the text is drawn over it.
            renderer.addPathLabel(text, this.outlinePaint, this.textPaint);
        }
    }

    /**
     * Stroke scaling does not apply to text, so only scaleTextSize changes the paints.
     */
    @Override
    public void scaleStrokeWidth(float scale) {
    }

    @Override
    public void scaleTextSize(float scale) {
        // Both sizes are computed from baseSize, not the current size, so scaling by 2 and then 3
        // gives 3 × baseSize.
        this.textPaint.setTextSize(this.baseSize * scale);
        this.outlinePaint.setTextSize(this.baseSize * scale);
    }
}
