package app.drone;

import java.util.List;

public final class TextLabelOverlay implements Animatable {
	private final float offsetY;
	private final Texture textPaint;
	private final float baseSize;
	private final Texture outlinePaint;
	private final LabelFormatter labelFormatter;

	public TextLabelOverlay(LabelStyle labelStyle) {
		this.offsetY = labelStyle.offsetY;
		this.textPaint = labelStyle.textPaint;
		this.baseSize = labelStyle.baseSize;
		this.outlinePaint = labelStyle.outlinePaint;
		this.labelFormatter = labelStyle.labelFormatter;
	}

	public final void reset() {
	}

	public final void drawRoute(Renderer canvas, List<Item> coordinates) {
		String text;
		// A null label from the formatter means nothing is drawn.
		if ((text = this.labelFormatter.format(coordinates)) != null) {
			// Route labels are moved down by offsetY; overlay labels are drawn without an offset.
			canvas.addLabel(text, this.offsetY, this.textPaint, this.outlinePaint);
		}
	}


	public final void drawOverlay(Renderer canvas, List<Item> coordinates) {
		String text;
		if ((text = this.labelFormatter.format(coordinates)) != null) {
			canvas.addPointLabel(text, this.textPaint, this.outlinePaint);
		}
	}

	public final void scaleStrokeWidth(float scale) {
	}

	public final void scaleTextSize(float scale) {
		// Size comes from the base, not the current size, so calls don't compound. Base 12 at scale
		// 2 gives 24, twice.
		this.textPaint.setTextSize(this.baseSize * scale);
		this.outlinePaint.setTextSize(this.baseSize * scale);
	}
}
