/*
 * Holds one symbol to draw: its themed image, the point it is placed at, whether it is centred
 * there, and its rotation.
 */
package app.drone;

public final class SymbolItem {
  final StyleSheet image;
  final Point2D point;
  final boolean alignCenter;
  final float rotation;

  SymbolItem(StyleSheet image, Point2D point) {
    // Defaults to alignCenter false and rotation 0.
    this(image, point, false, 0);
  }

  public SymbolItem(StyleSheet image,
      Point2D point,
      boolean alignCenter,
      float rotation) {
    this.image = image;
    this.point = point;
    this.alignCenter = alignCenter;
    this.rotation = rotation;
  }
}
