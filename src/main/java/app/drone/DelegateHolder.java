/*
 * Holds an IDelegate publicly; the one-argument constructor rejects null, while the no-argument
 * one leaves the field null.
 */
package app.drone;

public final class DelegateHolder {
  public IDelegate delegate;

  public DelegateHolder() {}

  public DelegateHolder(IDelegate delegate) {
    if (delegate == null) {
      throw new NullPointerException("null reference");
    }
    this.delegate = delegate;
  }
}
