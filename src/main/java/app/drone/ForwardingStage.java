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
  
  public ForwardingStage(Config config) {
    this.enabled = config.alignCenter;
    this.styleSheet = config.styleSheet;
    this.visible = config.repeat;
  }
  
  @Override
  public final void zoomIn(float scale) {}
  
  @Override
  public final void zoomOut(float scale) {}
  
  @Override
  public final void reset() {
    this.styleSheet.release();
  }
  
  @Override
  public final void drawRoute(Renderer renderer, List<Item> tags) {}
  
  @Override
  public final void drawOverlay(Renderer renderer, List<Item> tags) {
    // The renderer receives the same style sheet and both flags on every frame.
    renderer.addArrows(this.styleSheet, this.enabled, this.visible);
  }
}
