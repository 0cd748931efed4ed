package app.drone;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads a caption or pathText element: the tag key of the text ("k"), the vertical offset ("dy"),
 * the font and the text and outline paints.
 */
public final class LabelStyle {
    LabelFormatter labelFormatter;
    /** The "dy" attribute: captions are moved down by it. */
    float offsetY;
    /** The "font-size" attribute, before the text scale. */
    float baseSize;
    final Texture textPaint;
    final Texture outlinePaint;

    public LabelStyle(AndroidGraphics graphics, String key, Attributes attributes) throws SAXException {
        // Black text with no outline unless "stroke" is given.
        this.textPaint = graphics.getCurrent();
        this.textPaint.setColor(graphics.colorOf(StyleProvider.ColorScheme.BLACK));
        this.textPaint.setStyle(PaintStyle.FILL);
        this.textPaint.setTextAlign(Alignment.LEFT);
        this.outlinePaint = graphics.getCurrent();
        // The outline starts transparent, so a "stroke-width" without "stroke" draws no visible
        // outline.
        this.outlinePaint.setColor(graphics.colorOf(StyleProvider.ColorScheme.TRANSPARENT));
        this.outlinePaint.setStyle(PaintStyle.STROKE);
        this.outlinePaint.setTextAlign(Alignment.LEFT);

        // Family and style may come in any order, so they are gathered first and set on both
        // paints after the loop.
        FontFamily family = FontFamily.DEFAULT;
        FontStyle style = FontStyle.NORMAL;
        for (int i = 0; i < attributes.getLength(); i++) {
            String name = attributes.getQName(i);
            String value = attributes.getValue(i);
            if ("k".equals(name)) {
                this.labelFormatter = new LabelFormatter(value);
            } else if ("dy".equals(name)) {
                this.offsetY = ParseUtils.parseFloat(name, value);
            } else if ("font-family".equals(name)) {
                family = ParseUtils.parseEnum(FontFamily.class, name, value);
            } else if ("font-style".equals(name)) {
                style = ParseUtils.parseEnum(FontStyle.class, name, value);
            } else if ("font-size".equals(name)) {
                // Without "font-size", baseSize stays 0.
                this.baseSize = ParseUtils.parseFloat(name, value);
            } else if ("fill".equals(name)) {
                this.textPaint.setColor(ParseUtils.parseColor(graphics, name, value));
            } else if ("stroke".equals(name)) {
                this.outlinePaint.setColor(ParseUtils.parseColor(graphics, name, value));
            } else if ("stroke-width".equals(name)) {
                this.outlinePaint.setStrokeWidth(ParseUtils.parseFloat(name, value));
            } else {
                // Any other attribute name stops parsing with an exception. Names are compared
                // exactly, case included.
                throw ParseUtils.unknownAttribute(key, name, value, i);
            }
        }
        this.textPaint.setTypeface(family, style);
        this.outlinePaint.setTypeface(family, style);
        // "k" is checked only after the loop, so a caption without it fails even when all its
        // other attributes are valid.
        ParseUtils.requireAttribute(key, "k", this.labelFormatter);
    }
}
