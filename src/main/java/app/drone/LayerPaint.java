package app.drone;

/**
 * A shape with the paint it is drawn with.
 */
final class LayerPaint {
    final Countable shape;
    final Texture paint;

    LayerPaint(Countable shape, Texture paint) {
        // The paint is stored as given, so later changes to it apply to this shape too.
        this.shape = shape;
        this.paint = paint;
    }
}
