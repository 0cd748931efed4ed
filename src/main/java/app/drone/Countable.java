package app.drone;

/**
 * A shape to draw; count() tells its kind: 1 is a circle (CircleShape), 2 a way (GridSource).
 */
interface Countable {
    /**
     * A new shape kind needs a value other than 1 and 2.
     */
    int count();
}
