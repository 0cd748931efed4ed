/*
 * Base type whose subclasses return an ApiException for an int index.
 */
package app.drone;

public abstract class ItemSource {
  public abstract ApiException getItem(int i);
}
