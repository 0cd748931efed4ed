package app.drone;

/**
 * A paint of the render theme: colour, style and text settings. Texture implements it.
 */
public interface Vertex {

    int getTextWidth(String text);

    int getTextHeight(String text);

    void release();

    void setColor(int color);

    void setStyle(PaintStyle style);

    void setStrokeCap(LineCap cap);

    void setStrokeWidth(float width);

    void setTextAlign(Alignment align);

    void setTextSize(float textSize);

    void setTypeface(FontFamily family, FontStyle style);

    void setBitmap(StyleSheet image);

    void setDashIntervals(float[] dashIntervals);
}
