/*
 * Container that centres its children and measures each as a square large enough to cover the view
 * at any angle. When rotated is set, it draws them turned about the view's centre. onMeasure makes
 * the oversized child specs, onLayout centres the children with negative offsets where they
 * overflow, and dispatchDraw rotates the canvas before the children draw.
 */
package app.drone;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DiagonalLayout extends android.view.ViewGroup
{
  /**
   * Handed to the children in dispatchDraw and pointed at the real canvas on every draw.
   */
  private final CanvasTransform canvasHolder = new CanvasTransform();
  /**
   * Angle in degrees, used only while rotated is true; the canvas turns by its negative.
   */
  int rotation = 0;
  Boolean rotated = false;
  /**
   * Makes a nested dispatchDraw during drawing return at once.
   */
  private Boolean drawing = false;
  private Boolean laidOut = false;

  public DiagonalLayout(Context context)
  {
    super(context);
    laidOut = false;
  }
  public DiagonalLayout(Context ctx, AttributeSet attrs)
  {
    super(ctx, attrs); laidOut = false;
  }
  public DiagonalLayout(Context ctx, AttributeSet attrs, int style)
  {
    super(ctx, attrs, style); laidOut = false;
  }

  @Override
  public void draw(Canvas canvas)
  {
    super.draw(canvas);
  }

  @Override
  protected void dispatchDraw(Canvas canvas)
  {
    if (drawing) { return; }
    drawing = true;
    canvas.save(1);
    // The turn is about the view centre; for example, an 800x480 view turns about (400, 240).
    if (rotated) { canvas.rotate(-rotation, getWidth() * 0.5f, getHeight() * 0.5f); }
    canvasHolder.canvas = canvas;
    super.dispatchDraw(canvasHolder);
    // Restoring undoes the rotation for anything drawn after the children.
    canvas.restore();
    drawing = false;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    // Skips re-layout when nothing changed, children were placed once already and none asked for
    // a new layout.
    if (!changed && laidOut && !isLayoutRequested()) { return; }
    laidOut = true;
    int width = getWidth();
    int height = getHeight();
    int childCount = getChildCount();
    for (int i = 0; i < childCount; i++)
      {
        android.view.View view = getChildAt(i);
        int childWidth = view.getMeasuredWidth();
        int childHeight = view.getMeasuredHeight();
        // A child larger than the view gets a negative offset; for example, a 1131x1131 child in
        // 800x480 gets left -165 and top -325.
        int childLeft = (width - childWidth) / 2;
        int childTop = (height - childHeight) / 2;
        view.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
      }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int measuredWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
    int measuredHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
    // children get a square spec of the larger side times sqrt(2), so they cover the view at any rotation
    if (measuredWidth > measuredHeight)
      {
        // E.g. 800x480 gives each child an exact 1131x1131 spec.
        measuredWidth = View.MeasureSpec.makeMeasureSpec((int) (measuredWidth * 1.4142135f), View.MeasureSpec.EXACTLY);
        // From here both variables hold a measure spec, not a pixel size.
        measuredHeight = measuredWidth;
      }
    else
      {
        measuredHeight = View.MeasureSpec.makeMeasureSpec((int) (measuredHeight * 1.4142135f), View.MeasureSpec.EXACTLY);
        measuredWidth = measuredHeight;
      }
    for (int i = 0; i < getChildCount(); i++)
      {
        getChildAt(i).measure(measuredWidth, measuredHeight);
      }
    // The view's own size still comes from the original specs; only the children are enlarged.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event)
  {
    return super.dispatchTouchEvent(event);
  }
}
