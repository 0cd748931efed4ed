package app.drone;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads a circle element: radius ("r"), whether the radius grows with the zoom ("scale-radius"),
 * and the fill and stroke paints.
 */
public final class AnimationSpec {
    /** The fill paint. */
    final Texture texture;
    /** The stroke paint. */
    final Texture nextTexture;
    /** The drawing level. */
    final int mode;
    /** The radius. */
    float startAlpha;
    /** True if the radius is scaled with the zoom. */
    boolean fading;
    /** The unscaled stroke width. */
    float endAlpha;

    public AnimationSpec(AndroidGraphics graphics, String key, Attributes attributes, int level) throws SAXException {
        this.mode = level;
        // Both paints start transparent, so only the given ones show.
        this.texture = graphics.getCurrent();
        this.texture.setColor(graphics.colorOf(StyleProvider.ColorScheme.TRANSPARENT));
        this.texture.setStyle(PaintStyle.FILL);
        this.nextTexture = graphics.getCurrent();
        this.nextTexture.setColor(graphics.colorOf(StyleProvider.ColorScheme.TRANSPARENT));
        this.nextTexture.setStyle(PaintStyle.STROKE);

        String radius = null;
        for (int i = 0; i < attributes.getLength(); i++) {
            String name = attributes.getQName(i);
            String value = attributes.getValue(i);
            if ("r".equals(name)) {
                radius = value;
                this.startAlpha = ParseUtils.parseFloat(name, value);
            } else if ("scale-radius".equals(name)) {
                this.fading = Boolean.parseBoolean(value);
            } else if ("fill".equals(name)) {
                this.texture.setColor(ParseUtils.parseColor(graphics, name, value));
            } else if ("stroke".equals(name)) {
                this.nextTexture.setColor(ParseUtils.parseColor(graphics, name, value));
            } else if ("stroke-width".equals(name)) {
                this.endAlpha = ParseUtils.parseFloat(name, value);
            } else {
                throw ParseUtils.unknownAttribute(key, name, value, i);
            }
        }
        ParseUtils.requireAttribute(key, "r", radius);
    }
}
