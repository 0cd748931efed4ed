/*
 * Prepares an off-screen 150x50 bitmap with its canvas, a map from each distance unit to its
 * printed suffix, and four paints: a thin black stroke over a wider white halo, and bold 17 px
 * black text over a white stroked text halo. The paints are static, so every instance shares them,
 * and the constructor sets them up again each time.
 */
package app.drone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.HashMap;

public final class ScaleRenderer
{
  public enum DistanceUnit
  {
    FOOT, KILOMETER, METER, MILE;
  }
  
  /**
   * Static and shared, so all instances see the same settings; only the constructor writes them
   * here.
   */
  private static Paint textHaloPaint;
  private static Paint textPaint;
  private static Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private static Paint haloPaint;
  private Canvas canvas;
  final Bitmap bitmap;
  private HostView host;
  /**
   * Raw map keyed by DistanceUnit; each suffix starts with a space so it can go straight after a
   * number.
   */
  private HashMap unitLabels;
  
  static
  {
    haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  }
  
  ScaleRenderer(HostView hostView)
  {
    host = hostView;
    // ARGB_4444 stores 16 bits per pixel and keeps an alpha channel, so unpainted areas stay
    // transparent.
    bitmap = Bitmap.createBitmap(150, 50, Bitmap.Config.ARGB_4444);
    canvas = new Canvas(bitmap);
    unitLabels = new HashMap();
    unitLabels.put(DistanceUnit.FOOT, " ft");
    unitLabels.put(DistanceUnit.MILE, " mi");
    unitLabels.put(DistanceUnit.METER, " m");
    unitLabels.put(DistanceUnit.KILOMETER, " km");
    outlinePaint.setStrokeWidth(2.0F);
    outlinePaint.setStrokeCap(Paint.Cap.SQUARE);
    outlinePaint.setColor(Color.BLACK);
    // The halo stroke is 5 px against the outline's 2 px, leaving (5 - 2) / 2 = 1.5 px of white on
    // each side of the black line.
    haloPaint.setStrokeWidth(5.0F);
    haloPaint.setStrokeCap(Paint.Cap.SQUARE);
    haloPaint.setColor(Color.WHITE);
    textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    textPaint.setTextSize(17.0F);
    textPaint.setColor(Color.BLACK);
    textHaloPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    // STROKE draws only the outline of each glyph, giving a 2 px white border around the black
    // text.
    textHaloPaint.setStyle(Paint.Style.STROKE);
    textHaloPaint.setColor(Color.WHITE);
    textHaloPaint.setStrokeWidth(2.0F);
    textHaloPaint.setTextSize(17.0F);
  }
}
