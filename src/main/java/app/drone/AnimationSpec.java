package app.drone;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads a circle element: radius ("r"), whether the radius grows with the zoom ("scale-radius"),
 * and the fill and stroke paints.
 */
public final class AnimationSpec {
    /** The fill paint. */
    final Texture fill;
    /** The stroke paint. */
    final Texture stroke;
    /** The drawing level. */
    final int level;
    /** The radius. */
    float radius;
    /** True if the radius is scaled with the zoom. */
    boolean scaleRadius;
    /** The unscaled stroke width. */
    float strokeWidth;

    /**
     * Attributes are read in order. An unknown name throws, and "r" must be given.
     */
    public AnimationSpec(AndroidGraphics graphics, String key, Attributes attributes, int level) throws SAXException {
        this.level = level;
        // Both paints start transparent, so only the given ones show.
        this.fill = graphics.getCurrent();
        this.fill.setColor(graphics.colorOf(StyleProvider.ColorScheme.TRANSPARENT));
        this.fill.setStyle(PaintStyle.FILL);
        this.stroke = graphics.getCurrent();
        this.stroke.setColor(graphics.colorOf(StyleProvider.ColorScheme.TRANSPARENT));
        this.stroke.setStyle(PaintStyle.STROKE);

        // The raw text is kept only to check afterwards that "r" was present. A parsed 0 could not
        // tell that apart.
        String radius = null;
        for (int i = 0; i < attributes.getLength(); i++) {
            String name = attributes.getQName(i);
            String value = attributes.getValue(i);
            if ("r".equals(name)) {
                radius = value;
                this.radius = ParseUtils.parseFloat(name, value);
            } else if ("scale-radius".equals(name)) {
                // Boolean.parseBoolean gives true only for "true", in any case. Any other value
                // gives false and never throws.
                this.scaleRadius = Boolean.parseBoolean(value);
            } else if ("fill".equals(name)) {
                this.fill.setColor(ParseUtils.parseColor(graphics, name, value));
            } else if ("stroke".equals(name)) {
                this.stroke.setColor(ParseUtils.parseColor(graphics, name, value));
            } else if ("stroke-width".equals(name)) {
                this.strokeWidth = ParseUtils.parseFloat(name, value);
            } else {
                // Any other attribute rejects the whole element. i gives its position in the list.
                throw ParseUtils.unknownAttribute(key, name, value, i);
            }
        }
        // This runs after the loop, so "r" may appear in any position.
        ParseUtils.requireAttribute(key, "r", radius);
    }
}
