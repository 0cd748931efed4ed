/*
 * Builds a FilterChain from a render-theme XML stream with a SAX handler: read opens the source
 * and parses it, startElement creates the chain, nests rules on a stack of open rules and attaches
 * each instruction to the innermost one, and endElement pops rules and finishes the chain with the
 * number of drawing levels used.
 */
package app.drone;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a render theme (XML) into a FilterChain: rendertheme holds rules, a rule holds
 * instructions (area, line, circle, caption, pathText, symbol, lineSymbol) and further rules.
 * Each area, line and circle gets the next drawing level, so later ones are drawn over earlier
 * ones.
 */
final class RenderThemeReader extends DefaultHandler {
    private final AndroidGraphics graphics;
    private final String prefix;
    /**
     * Rules whose start tag has been seen but not their end tag; the last entry is the innermost
     * rule, which receives new child rules and instructions.
     */
    private final ArrayList<LayerNode> openRules = new ArrayList<LayerNode>();
    /**
     * Null until the rendertheme start tag; startElement relies on this to reject any other root
     * element.
     */
    private FilterChain chain;
    /**
     * Next free drawing level; its final value is the level count. Example: area, line, circle in
     * that order get 0, 1, 2, and levelCount becomes 3.
     */
    private int level;

    private RenderThemeReader(AndroidGraphics graphics, String prefix) {
        this.graphics = graphics;
        this.prefix = prefix;
    }

    static FilterChain read(AndroidGraphics graphics, RenderThemeSource source)
            throws ParserConfigurationException, SAXException, IOException {
        InputStream in = source.openStream();
        if (in == null) {
            throw new FileNotFoundException("cannot open the render theme");
        }
        try {
            RenderThemeReader handler = new RenderThemeReader(graphics, source.getPathPrefix());
            // Parsing runs to completion on this thread before the chain is returned; a
            // SAXException from the handler aborts it and propagates to the caller.
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
            return handler.chain;
        } finally {
            // Closes the stream whether parsing succeeds or throws.
            in.close();
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        try {
            if (this.chain == null && !"rendertheme".equals(qName)) {
                throw new SAXException("the root element must be rendertheme: " + qName);
            } else if ("rendertheme".equals(qName)) {
                this.chain = new FilterChain(new FilterChain.Config(this.graphics, qName, attributes));
            } else if ("rule".equals(qName)) {
                LayerNode rule = new FilterSettings(qName, attributes).build();
                // A rule with no open parent becomes a top-level filter of the chain; otherwise it
                // is a child of the innermost open rule.
                if (this.openRules.isEmpty()) {
                    this.chain.filters.add(rule);
                } else {
                    this.openRules.get(this.openRules.size() - 1).childNodes.add(rule);
                }
                // Pushed so that the following elements nest inside it until its end tag.
                this.openRules.add(rule);
            } else if ("area".equals(qName)) {
                // level++ hands the current value to the builder and then advances it, so area,
                // line and circle elements take distinct levels in document order.
                add(qName, new VectorPathNode(new VectorPathBuilder(this.graphics, qName, attributes, this.level++, this.prefix)));
            } else if ("line".equals(qName)) {
                add(qName, new LineNode(new LineBuilder(this.graphics, qName, attributes, this.level++, this.prefix)));
            } else if ("circle".equals(qName)) {
                add(qName, new ValueTween(new AnimationSpec(this.graphics, qName, attributes, this.level++)));
            } else if ("caption".equals(qName)) {
                // Caption, pathText, symbol and lineSymbol take no drawing level.
                add(qName, new TextLabelOverlay(new LabelStyle(this.graphics, qName, attributes)));
            } else if ("pathText".equals(qName)) {
                add(qName, new PathTextOverlay(new LabelStyle(this.graphics, qName, attributes)));
            } else if ("symbol".equals(qName)) {
                add(qName, new TrackRendererAdapter(new SrcAttributeHandler(this.graphics, qName, attributes, this.prefix)));
            } else if ("lineSymbol".equals(qName)) {
                add(qName, new ForwardingStage(new Config(this.graphics, qName, attributes, this.prefix)));
            } else {
                throw new SAXException("unknown element: " + qName);
            }
        } catch (IOException e) {
            // An IOException, such as from loading an image, is wrapped because SAX handler
            // methods may only throw SAXException.
            throw new SAXException(e);
        }
    }

    private void add(String element, Animatable instruction) throws SAXException {
        if (this.openRules.isEmpty()) {
            // Instructions must sit inside a rule; directly under rendertheme they fail here.
            throw new SAXException("element outside a rule: " + element);
        }
        this.openRules.get(this.openRules.size() - 1).elements.add(instruction);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if ("rule".equals(qName)) {
            // Pops the innermost rule; the parser's balanced tags keep each pop matched to a push
            // in startElement.
            this.openRules.remove(this.openRules.size() - 1);
        } else if ("rendertheme".equals(qName)) {
            // levelCount is stored before finish() is called, so it is already set when finish()
            // runs.
            this.chain.levelCount = this.level;
            this.chain.finish();
        }
    }
}
