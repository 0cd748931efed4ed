/*
 * Source of styling: the current Vertex, colors by scheme or by name, and StyleSheet parsing from
 * a stream.
 */
package app.drone;

import java.io.InputStream;

public interface StyleProvider
{
  public abstract Vertex getCurrent();

  public abstract int colorOf(ColorScheme colorScheme);

  public abstract int colorOfName(String name);

  public abstract StyleSheet load(InputStream inputstream);

  static enum ColorScheme
  {
    BLACK, CYAN, TRANSPARENT, WHITE;
  }
}
