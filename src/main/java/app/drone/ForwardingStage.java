package app.drone;

import java.util.List;

/**
 * Captures its configuration once at construction; only draw and release do any work, while zoom
 * and prepare are deliberate no-ops.
 */
public final class ForwardingStage implements Animatable {
  private final boolean enabled;
  private final StyleSheet styleSheet;
  private final boolean visible;
  
  public ForwardingStage(Config paramImpl) {
    this.enabled = paramImpl.enabled;
    this.styleSheet = paramImpl.styleSheet;
    this.visible = paramImpl.visible;
  }
  
  @Override
  public final void onZoomIn(float paramFloat) {}
  
  @Override
  public final void onZoomOut(float paramFloat) {}
  
  @Override
  public final void release() {
    this.styleSheet.clear();
  }
  
  @Override
  public final void prepare(Renderer paramRenderer, List<Item> paramList) {}
  
  @Override
  public final void draw(Renderer paramRenderer, List<Item> paramList) {
    // The renderer receives the same style sheet and both flags on every frame.
    paramRenderer.applyStyle(this.styleSheet, this.enabled, this.visible);
  }
}
