package app.drone;

/**
 * Typeface styles of the render theme's text.
 */
public enum FontStyle {
    BOLD, BOLD_ITALIC, ITALIC, NORMAL;
}
