/*
 * Turns XML text into a DOM Document and reads plain text out of its nodes. Parse failures are
 * logged under one fixed tag and give null instead of throwing, so callers must check the result
 * for null before they call the text helpers on it.
 */
package app.drone;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class XmlUtils {
    /**
     * Returns null if no builder can be made, if the text is not well-formed, or if reading fails.
     */
    public static Document parseDocument(final String xml) {
        Document document = null;
        final DocumentBuilder documentBuilder;
        try {
            documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            InputSource inputSource = new InputSource();
            // A character stream hands the string to the parser as characters, so no byte encoding
            // has to be detected.
            inputSource.setCharacterStream(new StringReader(xml));
            document = documentBuilder.parse(inputSource);
        } catch (ParserConfigurationException e) {
            Log.e("ARDrone Flight XML", e.getMessage());
        } catch (SAXException e2) {
            Log.e("ARDrone Flight XML", e2.getMessage());
        } catch (IOException e3) {
            Log.e("ARDrone Flight XML", e3.getMessage());
        }
        return document;
    }

    public static String getChildText(final Element element, final String tagName) {
        // getElementsByTagName searches descendants at any depth. For example, on
        // <a><b><c>x</c></b></a>, asking element a for "c" gives "x". With no match, item(0) is
        // null and the result is "".
        return getNodeText(element.getElementsByTagName(tagName).item(0));
    }

    public static String getNodeText(final Node node) {
        // The empty string is the result for a null node, a node with no children, or one with no
        // text child.
        String text = "";
        if (node != null && node.hasChildNodes()) {
            // first text node among the children
            for (Node firstChild = node.getFirstChild(); firstChild != null; firstChild = firstChild.getNextSibling()) {
                // Only direct text children count, so <n><i>a</i>b</n> gives "b". CDATA sections
                // have their own node type and do not match.
                if (firstChild.getNodeType() == Node.TEXT_NODE) {
                    text = firstChild.getNodeValue();
                    break;
                }
            }
        }
        return text;
    }
}
