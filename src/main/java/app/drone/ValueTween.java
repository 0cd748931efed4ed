package app.drone;

import java.util.List;

/**
 * Blends texture into nextTexture at a level driven by the animation position.
 */
public final class ValueTween implements Animatable {
	private final Texture texture;
	private final int mode;
	private final float startAlpha;	
	private final boolean fading;	
	private final Texture nextTexture;
	private final float endAlpha;
	
	private float alpha;
	
	public ValueTween(AnimationSpec spec) {
		this.texture = spec.fill;
		this.mode = spec.level;
		this.startAlpha = spec.radius;
		this.fading = spec.scaleRadius;
		this.nextTexture = spec.stroke;
		this.endAlpha = spec.strokeWidth;
		
		// Without fading, alpha stays fixed at startAlpha and update changes nothing.
		if (!this.fading) {
			this.alpha = this.startAlpha;

			if (this.nextTexture != null)  {
				this.nextTexture.setStrokeWidth(this.endAlpha);
			}
		}
	}
	
	@Override
	public final void reset() {
		;
	}
	
	@Override
	public final void drawRoute(Renderer renderer, List<Item> visibleItems) {
		renderer.addScaledLayer(this.alpha, this.texture, this.nextTexture, this.mode);
	}

	@Override
	public final void drawOverlay(Renderer renderer, List<Item> visibleItems) {
		;
	}

	@Override
	public final void zoomIn(float pos) {
        if ((fading) ) {
        	
        		// Scales linearly with pos, e.g. startAlpha 0.8 at pos 0.5 gives 0.4.
        		this.alpha = this.startAlpha * pos;
        		if (this.nextTexture != null) {
        			this.nextTexture.setStrokeWidth(this.endAlpha * pos);
        		}
	        }
	}
	
	@Override
	public final void zoomOut(float pos) {
		;
	}
}
