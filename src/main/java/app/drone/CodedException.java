package app.drone;

/**
 * Exception carrying a BillingResult.
 */
public final class CodedException extends Exception {
    /**
     * The Exception error incidence.
     */
    BillingResult error;

    /**
     * Private constructor.
     *
     * @param acquiredError The error incidence.
     * @param cause         The root cause.
     */
    private CodedException(BillingResult acquiredError, Exception cause) {
        // The exception message is taken from the BillingResult. The cause may be null.
        super(acquiredError.message, cause);
        this.error = acquiredError;
    }

    /**
     * Public constructor.
     *
     * @param status The status code.
     * @param error  The error message.
     */
    public CodedException(int status, String error) {
        // Leaves the cause null.
        this(new BillingResult(status, error));
    }

    /**
     * Public constructor.
     *
     * @param status The status code.
     * @param error  The error message.
     * @param cause  The root cause.
     */
    public CodedException(int status, String error, Exception cause) {
        this(new BillingResult(status, error), cause);
    }

    /**
     * Private constructor.
     *
     * @param acquiredError The error incidence.
     */
    private CodedException(BillingResult acquiredError) {
        this(acquiredError, null);
    }
}
