package app.drone;

/**
 * The object whose state a StateListener.State describes.
 */
public class Owner {
}
