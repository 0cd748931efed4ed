package app.drone;

import android.graphics.Rect;

/**
 * A text at a point of the tile: x is its left end and y its baseline. start paints the text and
 * end, if not null, its outline. feature is a symbol the text belongs to, null if none.
 */
final class LabelItem {
    final String name;
    double x;
    double y;
    final Vertex start;
    final Vertex end;
    final Rect bounds;
    SymbolItem feature;

    LabelItem(String name, double x, double y, Vertex start, Vertex end) {
        this.name = name;
        this.x = x;
        this.y = y;
        this.start = start;
        this.end = end;
        Vertex measure = end != null ? end : start;
        this.bounds = new Rect(0, 0, measure.getTextWidth(name), measure.getTextHeight(name));
    }

    LabelItem(String name, double x, double y, Vertex start) {
        this(name, x, y, start, null);
    }
}
