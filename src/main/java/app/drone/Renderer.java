package app.drone;

/**
 * Receives the draw instructions of the render theme for the map element being rendered. DrawContext
 * implements it; the instructions call it from drawRoute (nodes) and drawOverlay (ways).
 */
public interface Renderer {

    /** Adds symbols along the current way: one near its start, then every 200 px when repeated. */
    void addArrows(StyleSheet symbol, boolean alignCenter, boolean repeat);

    /** Adds a symbol at the centre of the current way. */
    void addIconAtCenter(StyleSheet symbol);

    /** Adds a symbol at the current node. */
    void addIconAtOrigin(StyleSheet symbol);

    /** Strokes the current way with the paint on the given drawing level. */
    void addLayer(Texture stroke, int level);

    /** Fills and outlines the current way on the given drawing level. */
    void addLayerPaints(Texture fill, Texture stroke, int level);

    /** Adds a caption at the current node, moved down by offset pixels. */
    void addLabel(String text, float offset, Texture fill, Texture stroke);

    /** Adds the text along the segments of the current way. */
    void addPathLabel(String text, Texture stroke, Texture fill);

    /** Adds a caption at the centre of the current way. */
    void addPointLabel(String text, Texture fill, Texture stroke);

    /** Adds a circle of the given radius around the current node. */
    void addScaledLayer(float radius, Texture fill, Texture stroke, int level);
}
