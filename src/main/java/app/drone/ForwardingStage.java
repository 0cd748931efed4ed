package app.drone;

import java.util.List;

/**
 * Captures its configuration once at construction; only drawOverlay and reset do any work, while
 * scaleStrokeWidth, scaleTextSize and drawRoute are deliberate no-ops.
 */
public final class ForwardingStage implements Animatable {
  private final boolean alignCenter;
  private final StyleSheet styleSheet;
  private final boolean repeat;
  
  public ForwardingStage(Config config) {
    this.alignCenter = config.alignCenter;
    this.styleSheet = config.styleSheet;
    this.repeat = config.repeat;
  }
  
  @Override
  public final void scaleStrokeWidth(float scale) {}
  
  @Override
  public final void scaleTextSize(float scale) {}
  
  @Override
  public final void reset() {
    this.styleSheet.release();
  }
  
  @Override
  public final void drawRoute(Renderer renderer, List<Item> tags) {}
  
  @Override
  public final void drawOverlay(Renderer renderer, List<Item> tags) {
    // The renderer receives the same style sheet and both flags on every frame.
    renderer.addArrows(this.styleSheet, this.alignCenter, this.repeat);
  }
}
