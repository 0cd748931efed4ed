package app.drone;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handler class for a "src" attribute tag.
 */
public final class SrcAttributeHandler {
	/**
	 * The single {@link StyleSheet} contained within the src attribute
	 */
	StyleSheet source;

	/**
	 * Constructor of the handler; it calls the
	 * {@link #parseAttributes(AndroidGraphics, String, Attributes, String)} method to parse the attributes.
	 *
	 * @param graphicAdapter   The abstraction umbrella around Android's graphical parts.
	 * @param tagName          The name of the tag for which we are building this handler.
	 * @param attributes       Read-only list of the attributes attached to this tag.
	 * @param renderThemeFolder renderTheme folder path
	 * @throws java.io.IOException when there's a problem with any of the files to be read.
	 * @throws org.xml.sax.SAXException when the attributes are invalid.
	 */
	public SrcAttributeHandler(final AndroidGraphics graphicAdapter, final String tagName, final Attributes attributes,
			final String renderThemeFolder) throws IOException, SAXException {
		super();

		this.parseAttributes(graphicAdapter, tagName, attributes, renderThemeFolder);
	}

	/**
	 * Parses the list of attributes, looking for the "src" tag and then populates {@link #source} with the
	 * StyleSheet it refers to.
	 *
	 * @param graphicAdapter   The abstraction umbrella around Android's graphical parts.
	 * @param tagName          The name of the tag for which we are building this handler.
	 * @param attributes       Read-only list of the attributes attached to this tag.
	 * @param renderThemeFolder A String containing the renderTheme folder.
	 * @throws java.io.IOException when there's a problem with any of the files to be read.
	 * @throws org.xml.sax.SAXException when the attributes are invalid.
	 */
	private void parseAttributes(final AndroidGraphics graphicAdapter, final String tagName,
			final Attributes attributes, final String renderThemeFolder) throws IOException, SAXException {
		String key;
		String value;

		// Every attribute must be "src", and the first other attribute throws. If "src" appears
		// twice, each sheet is loaded and the last one wins.
		for (int i = 0; i < attributes.getLength(); ++i) {
			key = attributes.getQName(i);
			value = attributes.getValue(i);

			// only the src attribute is allowed
			if (!"src".equals(key)) {
				throw ParseUtils.unknownAttribute(tagName, key, value, i);
			}

			// Loading can throw IOException, which the constructor passes on.
			source = ParseUtils.loadStyleSheet(graphicAdapter, renderThemeFolder, value);
		}
		// This check runs after the loop. A tag with no attributes reaches it with source still
		// null.
		ParseUtils.requireAttribute(tagName, "src", source);
	}
}
