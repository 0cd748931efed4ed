package app.drone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;

import java.util.List;

/**
 * Draws what DrawContext collected for a tile onto the canvas's bitmap.
 */
final class CanvasRenderer {
    final Canvas canvas = new Canvas();
    /**
     * One matrix is reused for every symbol and reset before each one.
     */
    private final Matrix matrix = new Matrix();

    /**
     * Draws the shapes (LayerPaint) of each layer, a layer's drawing levels in order.
     */
    void drawLevels(List levels) {
        // Layers are drawn in list order, and each layer's levels in order, so later shapes paint
        // over earlier ones.
        for (int i = 0; i < levels.size(); ++i) {
            List layer = (List) levels.get(i);
            for (int j = 0; j < layer.size(); ++j) {
                List shapes = (List) layer.get(j);
                for (int k = 0; k < shapes.size(); ++k) {
                    drawShape((LayerPaint) shapes.get(k));
                }
            }
        }
    }

    private void drawShape(LayerPaint layer) {
        // A shape with a count of one is a circle. Any other count is drawn as a set of rings.
        if (layer.shape.count() == 1) {
            CircleShape circle = (CircleShape) layer.shape;
            this.canvas.drawCircle((float) circle.point.x, (float) circle.point.y, circle.radius, AndroidGraphics.toPaint(layer.paint));
            return;
        }
        // The rings of a way; inner rings cut holes into the outer one.
        Point2D[][] rings = ((GridSource) layer.shape).grid;
        Path path = new Path();
        // Even-odd filling leaves areas covered by two rings empty, so inner rings show as holes
        // whatever their winding direction.
        path.setFillType(Path.FillType.EVEN_ODD);
        for (Point2D[] ring : rings) {
            // Each ring starts its own subpath at its first point, so a ring needs at least one
            // point.
            path.moveTo((float) ring[0].x, (float) ring[0].y);
            for (int i = 1; i < ring.length; ++i) {
                path.lineTo((float) ring[i].x, (float) ring[i].y);
            }
        }
        this.canvas.drawPath(path, AndroidGraphics.toPaint(layer.paint));
    }

    /**
     * Draws symbols (SymbolItem) and texts (LabelItem).
     */
    void draw(List items) {
        for (int i = 0; i < items.size(); ++i) {
            Object item = items.get(i);
            if (item instanceof LabelItem) {
                LabelItem label = (LabelItem) item;
                // The stroke is drawn first so the filled text lies over its outline.
                if (label.stroke != null) {
                    this.canvas.drawText(label.name, (float) label.x, (float) label.y, AndroidGraphics.toPaint(label.stroke));
                }
                this.canvas.drawText(label.name, (float) label.x, (float) label.y, AndroidGraphics.toPaint(label.fill));
            } else {
                // A symbol at its top left corner, or centred on its point (alignCenter), turned by
                // rotation degrees.
                SymbolItem symbol = (SymbolItem) item;
                Bitmap bitmap = symbol.image.bitmap;
                this.matrix.reset();
                if (symbol.alignCenter) {
                    // The first shift is by half the size, so the bitmap turns about its centre.
                    // For example, 20 by 10 shifts by (-10, -5).
                    this.matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
                }
                // The rotation comes before the move to the point, so the symbol turns about its
                // anchor, not the canvas origin.
                this.matrix.postRotate(symbol.rotation);
                this.matrix.postTranslate((float) symbol.point.x, (float) symbol.point.y);
                this.canvas.drawBitmap(bitmap, this.matrix, null);
            }
        }
    }

    /**
     * Draws way names (LabeledValues) along their segments.
     */
    void drawPathLabels(List labels) {
        for (int i = 0; i < labels.size(); ++i) {
            LabeledValues label = (LabeledValues) labels.get(i);
            Path path = new Path();
            // values holds x1, y1, x2 and y2 of the segment.
            path.moveTo((float) label.values[0], (float) label.values[1]);
            path.lineTo((float) label.values[2], (float) label.values[3]);
            // Text starts at offset 0 along the path, with its baseline 3 pixels below the line.
            this.canvas.drawTextOnPath(label.label, path, 0, 3, AndroidGraphics.toPaint(label.paint));
        }
    }
}
