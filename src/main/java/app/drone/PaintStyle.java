package app.drone;

/**
 * How a paint covers a shape; the names are those of android.graphics.Paint.Style.
 */
public enum PaintStyle {
    /**
     * There are only fill and stroke; Paint.Style's FILL_AND_STROKE has no counterpart here.
     */
    FILL,

    STROKE,
}
