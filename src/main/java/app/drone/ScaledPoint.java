package app.drone;

/**
 * A circle: its centre in tile pixels and its radius.
 */
final class ScaledPoint implements Countable {
    final Point2D point;
    final float radius;

    ScaledPoint(Point2D point, float radius) {
        this.point = point;
        this.radius = radius;
    }

    @Override
    public int count() {
        return 1;
    }
}
