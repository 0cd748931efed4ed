/*
 * Checked exception that carries only a message string.
 */
package app.drone;

public final class MapException extends Exception {

    public MapException(final String message) {
        super(message);
    }
}
