package app.drone;

import java.util.ArrayList;
import java.util.Arrays;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads a rule element: the element kind ("e": node, way or any), the tag keys and values ("k",
 * "v", | separated, * for any, ~ in v for "key absent"), "closed" (yes, no or any) and the zoom
 * range ("zoom-min", "zoom-max").
 */
final class FilterSettings {
    /**
     * The default accepts closed and open ways alike.
     */
    Condition condition = AcceptAll.INSTANCE;
    Destination destination;
    byte minLevel = 0;
    /**
     * The default range 0 to 127 accepts every zoom level.
     */
    byte maxLevel = Byte.MAX_VALUE;
    private ArrayList<String> keys;
    private ArrayList<String> values;

    FilterSettings(String key, Attributes attributes) throws SAXException {
        for (int i = 0; i < attributes.getLength(); i++) {
            String name = attributes.getQName(i);
            String value = attributes.getValue(i);
            if ("e".equals(name)) {
                ElementType type = ParseUtils.parseEnum(ElementType.class, name, value);
                // e="any" maps to AcceptAll.
                this.destination = type == ElementType.NODE ? ElementFilter.NODE
                        : type == ElementType.WAY ? ElementFilter.WAY : AcceptAll.INSTANCE;
            } else if ("k".equals(name)) {
                // Splits on a literal |. The backslashes escape the regex alternation.
                this.keys = new ArrayList<String>(Arrays.asList(value.split("\\|")));
            } else if ("v".equals(name)) {
                this.values = new ArrayList<String>(Arrays.asList(value.split("\\|")));
            } else if ("closed".equals(name)) {
                WayTags closed = ParseUtils.parseEnum(WayTags.class, name, value);
                // closed="any" leaves the condition as AcceptAll.
                this.condition = closed == WayTags.YES ? TrueCondition.INSTANCE
                        : closed == WayTags.NO ? OpenCondition.INSTANCE : AcceptAll.INSTANCE;
            } else if ("zoom-min".equals(name)) {
                this.minLevel = ParseUtils.parseByte(name, value);
            } else if ("zoom-max".equals(name)) {
                this.maxLevel = ParseUtils.parseByte(name, value);
            } else {
                throw ParseUtils.unknownAttribute(key, name, value, i);
            }
        }
        // e, k and v are required. closed and the zoom range are optional.
        ParseUtils.requireAttribute(key, "e", this.destination);
        ParseUtils.requireAttribute(key, "k", this.keys);
        ParseUtils.requireAttribute(key, "v", this.values);
    }

    /**
     * @return a rule with a "key absent" value (~) tests that no tag has the keys or some tag
     *         has the values; any other rule tests that some tag has the keys and some the values.
     */
    LayerNode build() {
        // One ~ anywhere in v turns the whole rule into a key-absent test.
        if (this.values.contains("~")) {
            return new NodeRangeFilter(this, new IdSetFilter(this.keys, this.values));
        }
        return new CombinedFilter(this, filterOf(this.keys, true), filterOf(this.values, false));
    }

    private static Filter filterOf(ArrayList<String> names, boolean matchKeys) {
        // A * among the names makes that side match anything, and the other names are then
        // disregarded.
        return names.contains("*") ? AcceptAll.INSTANCE : new TagListFilter(names, matchKeys);
    }
}
