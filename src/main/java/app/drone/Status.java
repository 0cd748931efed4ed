/*
 * Result value: the shared SUCCESS instance has no message, and every other instance is a failure
 * that must carry a non-null message.
 */
package app.drone;

public final class Status
{
  public static final Status SUCCESS = new Status ();
  public final boolean success;
  private final String message;

  public Status (String message)
  {
    if (message == null)
      {
        throw new IllegalArgumentException (
            "error message must not be null");
      }
    this.success = false;
    this.message = message;
  }

  private Status ()
  {
    this.success = true;
    message = null;
  }
}
