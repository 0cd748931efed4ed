package app.drone;

/**
 * Typeface families of the render theme's text.
 */
public enum FontFamily {
    DEFAULT, DEFAULT_BOLD, MONOSPACE, SANS_SERIF, SERIF;
}
