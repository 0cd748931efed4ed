package app.drone;

/**
 * A circle: its centre in tile pixels and its radius.
 */
final class CircleShape implements Countable {
    final Point2D point;
    final float radius;

    CircleShape(Point2D point, float radius) {
        this.point = point;
        this.radius = radius;
    }

    /**
     * Must stay 1, since Countable's users read this value as the circle kind.
     */
    @Override
    public int count() {
        return 1;
    }
}
