/*
 * Implements StyleProvider on Android graphics: it maps ColorScheme constants to Android color
 * ints, parses color names with Color.parseColor, and creates Texture paints and StyleSheet
 * images. The static helpers unwrap those objects back to their Paint and Bitmap.
 */
package app.drone;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.InputStream;

public final class AndroidGraphics implements StyleProvider {

  public static final AndroidGraphics INSTANCE = new AndroidGraphics();

  private AndroidGraphics() {
  }

  @Override
  public StyleSheet load(InputStream in) {
    return new StyleSheet(in);
  }

  @Override
  public int colorOf(ColorScheme scheme) {
    switch (scheme) {
    case BLACK:
      return Color.BLACK;
    case WHITE:
      return Color.WHITE;
    case CYAN:
      return Color.CYAN;
    case TRANSPARENT:
      return Color.TRANSPARENT;
    default:
      throw new IllegalArgumentException("unknown color value: " + scheme);
    }
  }

  @Override
  public int colorOfName(String name) {
    return Color.parseColor(name);
  }

  @Override
  public Texture getCurrent() {
    return new Texture();
  }

  /**
   * The cast throws ClassCastException for any Vertex that is not a Texture, and toBitmap does the
   * same for a Request that is not a StyleSheet.
   */
  public static Paint toPaint(Vertex paint) {
    return ((Texture) paint).paint;
  }

  public static Bitmap toBitmap(Request image) {
    return ((StyleSheet) image).bitmap;
  }
}
