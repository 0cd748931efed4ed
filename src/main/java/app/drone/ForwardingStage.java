package app.drone;

import java.util.List;

/**
 * Captures its configuration once at construction; only drawOverlay and reset do any work, while
 * zoom and drawRoute are deliberate no-ops.
 */
public final class ForwardingStage implements Animatable {
  private final boolean enabled;
  private final StyleSheet styleSheet;
  private final boolean visible;
  
  public ForwardingStage(Config paramImpl) {
    this.enabled = paramImpl.alignCenter;
    this.styleSheet = paramImpl.styleSheet;
    this.visible = paramImpl.repeat;
  }
  
  @Override
  public final void zoomIn(float paramFloat) {}
  
  @Override
  public final void zoomOut(float paramFloat) {}
  
  @Override
  public final void reset() {
    this.styleSheet.release();
  }
  
  @Override
  public final void drawRoute(Renderer paramRenderer, List<Item> paramList) {}
  
  @Override
  public final void drawOverlay(Renderer paramRenderer, List<Item> paramList) {
    // The renderer receives the same style sheet and both flags on every frame.
    paramRenderer.addArrows(this.styleSheet, this.enabled, this.visible);
  }
}
