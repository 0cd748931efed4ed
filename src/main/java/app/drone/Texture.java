/*
 * Wraps one anti-aliased Android Paint behind the Vertex interface. Most setters turn the
 * interface's enums into Paint settings by matching constant names, and text sizes come from
 * Paint's text bounds. A StyleSheet given as a bitmap becomes a repeating shader, and release
 * clears that shader and releases the sheet. AndroidGraphics.toPaint reads the paint field
 * directly.
 */
package app.drone;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;

public final class Texture implements Vertex {

  final Paint paint;
  private StyleSheet image;

  public Texture() {
    this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  }

  @Override
  public int getTextWidth(String text) {
    // getTextBounds gives the tight bounds of the drawn glyphs, so this width can differ from the
    // advance width that measureText returns.
    Rect bounds = new Rect();
    paint.getTextBounds(text, 0, text.length(), bounds);
    return bounds.width();
  }

  @Override
  public int getTextHeight(String text) {
    Rect bounds = new Rect();
    paint.getTextBounds(text, 0, text.length(), bounds);
    return bounds.height();
  }

  @Override
  public void release() {
    // Only acts after a non-null StyleSheet was set through setBitmap.
    if (image != null) {
      paint.setShader(null);
      image.release();
    }
  }

  @Override
  public void setColor(int color) {
    paint.setColor(color);
  }

  @Override
  public void setStyle(PaintStyle style) {
    // valueOf throws IllegalArgumentException if a PaintStyle name has no Paint.Style constant of
    // the same name, and the same holds for the cap and align setters.
    paint.setStyle(Paint.Style.valueOf(style.name()));
  }

  @Override
  public void setStrokeCap(LineCap cap) {
    paint.setStrokeCap(Paint.Cap.valueOf(cap.name()));
  }

  @Override
  public void setStrokeWidth(float width) {
    paint.setStrokeWidth(width);
  }

  @Override
  public void setTextAlign(Alignment align) {
    paint.setTextAlign(Paint.Align.valueOf(align.name()));
  }

  @Override
  public void setTextSize(float textSize) {
    paint.setTextSize(textSize);
  }

  @Override
  public void setTypeface(FontFamily family, FontStyle style) {
    Typeface face;
    switch (family) {
    case DEFAULT:
      face = Typeface.DEFAULT;
      break;
    case DEFAULT_BOLD:
      face = Typeface.DEFAULT_BOLD;
      break;
    case SANS_SERIF:
      face = Typeface.SANS_SERIF;
      break;
    case SERIF:
      face = Typeface.SERIF;
      break;
    case MONOSPACE:
      face = Typeface.MONOSPACE;
      break;
    default:
      throw new IllegalArgumentException("unknown font family: " + family);
    }
    int typefaceStyle;
    switch (style) {
    case BOLD:
      typefaceStyle = Typeface.BOLD;
      break;
    case NORMAL:
      typefaceStyle = Typeface.NORMAL;
      break;
    case BOLD_ITALIC:
      typefaceStyle = Typeface.BOLD_ITALIC;
      break;
    case ITALIC:
      typefaceStyle = Typeface.ITALIC;
      break;
    default:
      throw new IllegalArgumentException("unknown font style: " + style);
    }
    // Typeface.create combines the chosen family with the style flag.
    paint.setTypeface(Typeface.create(face, typefaceStyle));
  }

  @Override
  public void setBitmap(StyleSheet image) {
    // A null image is ignored, so any earlier shader stays in place.
    if (image == null)
      return;
    this.image = image;
    // Copies the sheet's ARGB pixel ints into a new bitmap of the sheet's width and height.
    Bitmap bitmap = Bitmap.createBitmap(image.getPixels(), image.width(), image.height(),
        Bitmap.Config.ARGB_8888);
    // REPEAT tiles the image in both directions across whatever the paint fills.
    BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT,
        Shader.TileMode.REPEAT);
    paint.setShader(shader);
  }
  
  @Override
  public void setDashIntervals(float[] dashIntervals) {
    // The intervals alternate on and off lengths starting at phase 0, and DashPathEffect needs an
    // even count of at least two.
    paint.setPathEffect(new DashPathEffect(dashIntervals, 0.0f));
  }
}
