package app.drone;

import android.graphics.Rect;

/**
 * A text at a point of the tile: x is its left end and y its baseline. fill paints the text and
 * stroke, if not null, its outline. feature is a symbol the text belongs to, null if none.
 */
final class LabelItem {
    final String name;
    double x;
    double y;
    final Vertex fill;
    final Vertex stroke;
    final Rect bounds;
    SymbolItem feature;

    LabelItem(String name, double x, double y, Vertex fill, Vertex stroke) {
        this.name = name;
        this.x = x;
        this.y = y;
        this.fill = fill;
        this.stroke = stroke;
        // The outline paint measures the text when there is one, else the fill, which must then be
        // non-null. bounds holds only the size, with its origin at 0,0, not at x,y.
        Vertex measure = stroke != null ? stroke : fill;
        this.bounds = new Rect(0, 0, measure.getTextWidth(name), measure.getTextHeight(name));
    }

    LabelItem(String name, double x, double y, Vertex fill) {
        this(name, x, y, fill, null);
    }
}
