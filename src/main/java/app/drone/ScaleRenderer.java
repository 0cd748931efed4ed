package app.drone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.HashMap;

public final class ScaleRenderer
{
  public enum DistanceUnit
  {
    FOOT, KILOMETER, METER, MILE;
  }
  
  private static Paint textHaloPaint;
  private static Paint textPaint;
  private static Paint outlinePaint = new Paint(1);
  private static Paint haloPaint;
  private Canvas canvas;
  final Bitmap bitmap;
  private HostView host;
  private HashMap unitLabels;
  
  static
  {
    haloPaint = new Paint(1);
    textPaint = new Paint(1);
    textHaloPaint = new Paint(1);
  }
  
  ScaleRenderer(HostView hostView)
  {
    host = hostView;
    bitmap = Bitmap.createBitmap(150, 50, Bitmap.Config.ARGB_4444);
    canvas = new Canvas(bitmap);
    unitLabels = new HashMap();
    unitLabels.put(DistanceUnit.FOOT, " ft");
    unitLabels.put(DistanceUnit.MILE, " mi");
    unitLabels.put(DistanceUnit.METER, " m");
    unitLabels.put(DistanceUnit.KILOMETER, " km");
    outlinePaint.setStrokeWidth(2.0F);
    outlinePaint.setStrokeCap(Paint.Cap.SQUARE);
    outlinePaint.setColor(-16777216);
    haloPaint.setStrokeWidth(5.0F);
    haloPaint.setStrokeCap(Paint.Cap.SQUARE);
    haloPaint.setColor(-1);
    textPaint.setTypeface(Typeface.defaultFromStyle(1));
    textPaint.setTextSize(17.0F);
    textPaint.setColor(-16777216);
    textHaloPaint.setTypeface(Typeface.defaultFromStyle(1));
    textHaloPaint.setStyle(Paint.Style.STROKE);
    textHaloPaint.setColor(-1);
    textHaloPaint.setStrokeWidth(2.0F);
    textHaloPaint.setTextSize(17.0F);
  }
}
