package app.drone;

/**
 * Case policy of GlobMatcher: DEFAULT matches case-sensitively.
 */
public final class MatchOptions {
    public static final MatchOptions DEFAULT = new MatchOptions(true);

    public final boolean caseSensitive;

    public MatchOptions(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    /**
     * Returns the first index at or after from where segment occurs in text, or -1.
     */
    public int indexOf(String text, int from, String segment) {
        // An empty segment matches at from, clamped to 0, while from is within the text. A segment
        // longer than the text gives -1.
        for (int i = Math.max(from, 0); i <= text.length() - segment.length(); i++) {
            // The first argument of regionMatches is ignoreCase, which is why it is negated.
            if (text.regionMatches(!caseSensitive, i, segment, 0, segment.length())) {
                return i;
            }
        }
        return -1;
    }
}
