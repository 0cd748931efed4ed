package app.drone;

import java.util.List;

/**
 * A circle of the render theme: its fill and stroke paints, drawn at the current node with a
 * radius that grows with the zoom when scaleRadius is set.
 */
public final class ValueTween implements Animatable {
	private final Texture fill;
	private final int level;
	private final float radius;	
	private final boolean scaleRadius;	
	private final Texture stroke;
	private final float strokeWidth;
	
	private float renderRadius;
	
	public ValueTween(AnimationSpec spec) {
		this.fill = spec.fill;
		this.level = spec.level;
		this.radius = spec.radius;
		this.scaleRadius = spec.scaleRadius;
		this.stroke = spec.stroke;
		this.strokeWidth = spec.strokeWidth;
		
		// Without scaleRadius, renderRadius stays fixed at radius and scaleStrokeWidth changes nothing.
		if (!this.scaleRadius) {
			this.renderRadius = this.radius;

			if (this.stroke != null)  {
				this.stroke.setStrokeWidth(this.strokeWidth);
			}
		}
	}
	
	@Override
	public final void reset() {
		;
	}
	
	@Override
	public final void drawRoute(Renderer renderer, List<Item> visibleItems) {
		renderer.addScaledLayer(this.renderRadius, this.fill, this.stroke, this.level);
	}

	@Override
	public final void drawOverlay(Renderer renderer, List<Item> visibleItems) {
		;
	}

	@Override
	public final void scaleStrokeWidth(float scaleFactor) {
        if ((scaleRadius) ) {
        	
        		// Scales linearly with scaleFactor, e.g. radius 0.8 at scaleFactor 0.5 gives 0.4.
        		this.renderRadius = this.radius * scaleFactor;
        		if (this.stroke != null) {
        			this.stroke.setStrokeWidth(this.strokeWidth * scaleFactor);
        		}
	        }
	}
	
	@Override
	public final void scaleTextSize(float scale) {
		;
	}
}
