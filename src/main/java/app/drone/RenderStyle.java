package app.drone;

/**
 * The render themes the app ships: osmarender.xml in the assets.
 */
public enum RenderStyle {
    /**
     * This is the only constant, so it is the only built-in theme that can be chosen.
     */
    OSMARENDER;
}
