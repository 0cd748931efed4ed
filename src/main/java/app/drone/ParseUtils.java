/*
 * Turns render-theme attribute strings into typed values and reports each bad value as a
 * SAXException naming the attribute, so the SAX parse stops with a readable message; also loads
 * the theme's images from the classpath.
 */
package app.drone;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.xml.sax.SAXException;

/**
 * Helpers of the render-theme parser: attribute values, images and errors.
 */
final class ParseUtils {

    private ParseUtils() {
    }

    /**
     * Loads an image the theme names, as a resource under the theme's path prefix (on Android the
     * assets are the resources under /assets/).
     */
    static StyleSheet loadStyleSheet(AndroidGraphics graphics, String prefix, String src) throws IOException {
        // Class.getResourceAsStream resolves a path without a leading "/" relative to this class's
        // package, so the prefix decides where images are looked up.
        InputStream in = ParseUtils.class.getResourceAsStream(prefix + src);
        if (in == null) {
            throw new FileNotFoundException("cannot find image: " + prefix + src);
        }
        try {
            StyleSheet image = graphics.load(in);
            // A stream that decodes to no bitmap is rejected here, so callers never get an image
            // without pixels.
            if (image.bitmap == null) {
                throw new IOException("cannot decode image: " + prefix + src);
            }
            return image;
        } finally {
            // Runs on success and on both failure paths, so the stream is always closed.
            in.close();
        }
    }

    static float parseFloat(String name, String value) throws SAXException {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            throw new SAXException("invalid number in attribute " + name + ": " + value);
        }
    }

    static byte parseByte(String name, String value) throws SAXException {
        try {
            // Byte.parseByte accepts only -128 to 127, so "200" fails here just like a non-number.
            return Byte.parseByte(value);
        } catch (NumberFormatException e) {
            throw new SAXException("invalid number in attribute " + name + ": " + value);
        }
    }

    /** Parses a comma-separated list of numbers, e.g. "15,10". */
    static float[] parseFloats(String name, String value) throws SAXException {
        // split drops trailing empty parts, so "15,10," gives two numbers, but ",10" gives an
        // empty first part that fails in parseFloat; trim lets "15, 10" pass.
        String[] parts = value.split(",");
        float[] numbers = new float[parts.length];
        for (int i = 0; i < parts.length; ++i) {
            numbers[i] = parseFloat(name, parts[i].trim());
        }
        return numbers;
    }

    /** Returns the enum constant whose name is the value in upper case with - as _. */
    static <T extends Enum<T>> T parseEnum(Class<T> type, String name, String value) throws SAXException {
        try {
            // Example: "stroke" becomes STROKE and "round-cap" becomes ROUND_CAP; Locale.ENGLISH
            // keeps the upper-casing of "i" independent of the device locale.
            return Enum.valueOf(type, value.toUpperCase(Locale.ENGLISH).replace('-', '_'));
        } catch (IllegalArgumentException e) {
            throw new SAXException("invalid value in attribute " + name + ": " + value);
        }
    }

    static int parseColor(AndroidGraphics graphics, String name, String value) throws SAXException {
        try {
            // Only an IllegalArgumentException from colorOfName becomes a SAXException; other
            // exceptions pass through unchanged.
            return graphics.colorOfName(value);
        } catch (IllegalArgumentException e) {
            throw new SAXException("invalid colour in attribute " + name + ": " + value);
        }
    }

    /**
     * Returns the exception instead of throwing it, so callers write throw unknownAttribute(...).
     */
    static SAXException unknownAttribute(String element, String name, String value, int index) {
        return new SAXException("unknown attribute " + index + " in element " + element + ": " + name + "=" + value);
    }

    /**
     * Any non-null value passes, including an empty string or zero.
     */
    static void requireAttribute(String element, String name, Object value) throws SAXException {
        if (value == null) {
            throw new SAXException("missing attribute in element " + element + ": " + name);
        }
    }
}
