package app.drone;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads a lineSymbol element: the image ("src"), whether it is centred on the way
 * ("align-center") and whether it repeats along the way ("repeat").
 */
public final class Config {
    StyleSheet styleSheet;
    /** The "align-center" attribute. */
    boolean alignCenter;
    /** The "repeat" attribute. */
    boolean repeat;

    public Config(AndroidGraphics graphics, String key, Attributes attributes, String prefix) throws IOException, SAXException {
        // Any attribute other than src, align-center or repeat throws, so a misspelt name fails
        // the parse.
        for (int i = 0; i < attributes.getLength(); i++) {
            String name = attributes.getQName(i);
            String value = attributes.getValue(i);
            if ("src".equals(name)) {
                this.styleSheet = ParseUtils.loadStyleSheet(graphics, prefix, value);
            } else if ("align-center".equals(name)) {
                // Boolean.parseBoolean gives false for anything but a case-insensitive "true".
                this.alignCenter = Boolean.parseBoolean(value);
            } else if ("repeat".equals(name)) {
                this.repeat = Boolean.parseBoolean(value);
            } else {
                throw ParseUtils.unknownAttribute(key, name, value, i);
            }
        }
        // Only src is required. align-center and repeat stay false when absent.
        ParseUtils.requireAttribute(key, "src", this.styleSheet);
    }
}
