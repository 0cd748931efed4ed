/*
 * Gathers the drawing level, a fill paint and a stroke paint for a vector path from SAX
 * attributes; VectorPathNode then copies these values. Both paints start round-capped, the fill
 * black and the stroke transparent. Each recognised attribute overrides one of these settings, and
 * any other attribute name throws the exception built by ParseUtils.unknownAttribute.
 */
package app.drone;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public final class VectorPathBuilder {
    /**
     * The drawing level.
     */
    final int level;
    /**
     * The fill paint, changed by the "src" and "fill" attributes.
     */
    final Texture fillPaint;
    /**
     * The stroke paint, changed by the "stroke" attribute.
     */
    final Texture strokePaint;
    /**
     * The "stroke-width" attribute to change the line thickness.
     */
    float strokeWidth;

    public VectorPathBuilder(AndroidGraphics graphics, String key, Attributes attributes, int level, String prefix) throws IOException, SAXException {
        this.level = level;
        this.fillPaint = graphics.getCurrent();
        this.fillPaint.setColor(graphics.colorOf(StyleProvider.ColorScheme.BLACK));
        this.fillPaint.setStyle(PaintStyle.FILL);
        this.fillPaint.setStrokeCap(LineCap.ROUND);
        this.strokePaint = graphics.getCurrent();
        this.strokePaint.setColor(graphics.colorOf(StyleProvider.ColorScheme.TRANSPARENT));
        this.strokePaint.setStyle(PaintStyle.STROKE);
        this.strokePaint.setStrokeCap(LineCap.ROUND);

        // Defaults are set before parsing, so attributes override them. Absent attributes keep the
        // defaults, and strokeWidth stays 0 without stroke-width.
        this.parseAttributes(graphics, key, attributes, prefix);
    }

    private void parseAttributes(AndroidGraphics graphics, String key, Attributes attributes, String prefix) throws IOException, SAXException {
        for (int i = 0; i < attributes.getLength(); i++) {
            String name = attributes.getQName(i);
            String value = attributes.getValue(i);
            if ("src".equals(name)) {
                // The src value is loaded through ParseUtils.loadStyleSheet relative to prefix and
                // becomes the fill bitmap.
                this.fillPaint.setBitmap(ParseUtils.loadStyleSheet(graphics, prefix, value));
            } else if ("fill".equals(name)) {
                this.fillPaint.setColor(graphics.colorOfName(value));
            } else if ("stroke".equals(name)) {
                this.strokePaint.setColor(graphics.colorOfName(value));
            } else if ("stroke-width".equals(name)) {
                this.strokeWidth = ParseUtils.parseFloat(name, value);
            } else {
                // Any unrecognised attribute name is rejected here.
                throw ParseUtils.unknownAttribute(key, name, value, i);
            }
        }
    }
}
