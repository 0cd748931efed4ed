package app.drone;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads a line element: the stroke colour or image ("stroke", "src"), width ("stroke-width"),
 * dashes ("stroke-dasharray") and line ends ("stroke-linecap").
 */
public final class LineBuilder {
    /** The drawing level. */
    final int level;
    final Texture strokePaint;
    /** The unscaled stroke width. */
    float strokeWidth;

    public LineBuilder(AndroidGraphics graphics, String key, Attributes attributes, int level, String prefix) throws IOException, SAXException {
        // Attributes are applied in document order over the defaults below.
        this.level = level;
        // A black line with round ends unless the attributes say otherwise.
        this.strokePaint = graphics.getCurrent();
        this.strokePaint.setColor(graphics.colorOf(StyleProvider.ColorScheme.BLACK));
        this.strokePaint.setStyle(PaintStyle.STROKE);
        // Round line ends apply unless "stroke-linecap" is given.
        this.strokePaint.setStrokeCap(LineCap.ROUND);

        for (int i = 0; i < attributes.getLength(); i++) {
            String name = attributes.getQName(i);
            String value = attributes.getValue(i);
            if ("src".equals(name)) {
                // "src" puts an image on the stroke paint, loaded relative to prefix.
                this.strokePaint.setBitmap(ParseUtils.loadStyleSheet(graphics, prefix, value));
            } else if ("stroke".equals(name)) {
                this.strokePaint.setColor(ParseUtils.parseColor(graphics, name, value));
            } else if ("stroke-width".equals(name)) {
                // The width is kept unscaled and is not put on the paint here. LineNode sets the
                // paint's width from it at each scale. Without "stroke-width", it is 0.
                this.strokeWidth = ParseUtils.parseFloat(name, value);
            } else if ("stroke-dasharray".equals(name)) {
                this.strokePaint.setDashIntervals(ParseUtils.parseFloats(name, value));
            } else if ("stroke-linecap".equals(name)) {
                this.strokePaint.setStrokeCap(ParseUtils.parseEnum(LineCap.class, name, value));
            } else {
                // An unknown attribute stops parsing, as in LabelStyle.
                throw ParseUtils.unknownAttribute(key, name, value, i);
            }
        }
    }
}
