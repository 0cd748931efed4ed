package app.drone;

import java.util.List;

/**
 * Tag test of a rule: some tag has one of the listed keys (k="a|b") or, for the value test, one of
 * the listed values (v="a|b").
 */
final class TagListFilter implements Filter {
    private final List<String> names;
    private final boolean matchKeys;

    TagListFilter(List<String> names, boolean matchKeys) {
        this.names = names;
        this.matchKeys = matchKeys;
    }

    @Override
    public boolean includes(Filter filter) {
        // Only the same filter or AcceptAll counts as included.
        return filter == this || filter == AcceptAll.INSTANCE;
    }

    @Override
    public boolean accepts(List<Item> tags) {
        // With no tags, the filter never accepts.
        for (int i = 0, count = tags.size(); i < count; ++i) {
            Item tag = tags.get(i);
            // A single tag matching is enough; keys and values are compared with equals.
            if (this.names.contains(this.matchKeys ? tag.key : tag.value)) {
                return true;
            }
        }
        return false;
    }
}
