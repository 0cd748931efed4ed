package app.drone;

/**
 * Exception that simply indicates something went wrong.
 */
public final class ConfigException extends Exception {
    /**
     * The no-argument form leaves the message null.
     */
    public ConfigException() {
        super();
    }

    public ConfigException(String str) {
        super(str);
    }
}
