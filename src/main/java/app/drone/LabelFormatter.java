package app.drone;

import java.util.List;

/**
 * Text of a caption: the value of one tag key of the element.
 */
final class LabelFormatter {
    private final String key;

    LabelFormatter(String key) {
        this.key = key;
    }

    /** @return the value of the key in the tags, or null if the element has no such tag. */
    String format(List<Item> tags) {
        // The first tag with the key wins; later tags with the same key are never read.
        for (int i = 0, count = tags.size(); i < count; ++i) {
            if (this.key.equals(tags.get(i).key)) {
                return tags.get(i).value;
            }
        }
        return null;
    }
}
