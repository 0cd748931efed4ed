/*
 * Matches text against a pattern where '?' stands for exactly one character and '*' for any run of
 * characters, including none. The pattern is first split into segments: literal runs, single '?'
 * tokens and '*' tokens, with consecutive stars merged into one. The segments are then consumed
 * left to right against a text position. A literal that follows a star is searched forward, and
 * its next later occurrence is pushed on a stack so a failed attempt can resume from there. The
 * match succeeds only when every segment is consumed and the position ends exactly at the end of
 * the text.
 */
package app.drone;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

/**
 * Matches text against patterns with '?' and '*' wildcards.
 */
public final class GlobMatcher {
    private static final char fileSeparator = File.separatorChar;

    /**
     * Returns true if the file separator is the backslash character.
     */
    static boolean isWindowsSeparator() {
        return fileSeparator == '\\';
    }

    /**
     * Returns true if the text matches the pattern, or if both are null.
     */
    public static boolean matchWildcard(String text, String pattern, MatchOptions options) {
        // Two nulls match. Exactly one null never matches.
        if (text != null || pattern != null) {
            if (text != null && pattern != null) {
                // Null options fall back to MatchOptions.DEFAULT.
                if (options == null) {
                    options = MatchOptions.DEFAULT;
                }
                String[] segments;
                // A pattern with no wildcards becomes one literal segment that must cover the
                // whole text. For example, an empty pattern matches only empty text.
                if (pattern.indexOf('?') == -1 && pattern.indexOf('*') == -1) {
                    segments = new String[]{pattern};
                } else {
                    char[] chars = pattern.toCharArray();
                    ArrayList<String> matches = new ArrayList<String>();
                    StringBuilder builder = new StringBuilder();
                    for (int j = 0; j < chars.length; j++) {
                        if (chars[j] != '?' && chars[j] != '*') {
                            builder.append(chars[j]);
                        } else {
                            if (builder.length() != 0) {
                                matches.add(builder.toString());
                                builder.setLength(0);
                            }
                            if (chars[j] == '?') {
                                matches.add("?");
                            } else if (matches.isEmpty() || j > 0 && !matches.get(matches.size() - 1).equals("*")) {
                                matches.add("*");
                            }
                        }
                    }
                    if (builder.length() != 0) {
                        matches.add(builder.toString());
                    }
                    segments = matches.toArray(new String[matches.size()]);
                }
                // afterStar is 1 right after a '*' segment or a backtrack pop. It makes the next
                // literal be searched for, rather than required at the current position.
                int afterStar = 0;
                int currentPosition = 0;
                int index = 0;
                Stack<int[]> backtrack = new Stack<int[]>();
                do {
                    // A popped state resumes at a saved segment index and a later text position.
                    // Setting afterStar to 1 makes that segment be searched forward again, as
                    // if after a '*'.
                    if (backtrack.size() > 0) {
                        int[] state = backtrack.pop();
                        index = state[0];
                        currentPosition = state[1];
                        afterStar = 1;
                    }
                    while (index < segments.length) {
                        if (segments[index].equals("?")) {
                            // '?' consumes one character and fails if that would pass the end of
                            // the text.
                            currentPosition++;
                            if (currentPosition <= text.length()) {
                                afterStar = 0;
                            } else {
                                break;
                            }
                        } else {
                            if (!segments[index].equals("*")) {
                                if (afterStar != 0) {
                                    // The literal is looked up from the current position, with -1
                                    // meaning not found. For text abbc and pattern *b?, 'b' is
                                    // found at 1 and ? ends at 3, short of 4. The saved retry then
                                    // finds 'b' at 2, ? ends at 4, and the text matches.
                                    currentPosition = options.indexOf(text, currentPosition, segments[index]);
                                    if (currentPosition == -1) {
                                        break;
                                    }
                                    // Saves the next occurrence as a retry point in case the rest
                                    // of the pattern fails from this one.
                                    int matchPos = options.indexOf(text, currentPosition + 1, segments[index]);
                                    if (matchPos >= 0) {
                                        backtrack.push(new int[]{index, matchPos});
                                    }
                                } else {
                                    String segment = segments[index];
                                    // Without a preceding star the literal must sit exactly at the
                                    // current position, ignoring case unless options.caseSensitive
                                    // is set.
                                    if (!text.regionMatches(!options.caseSensitive, currentPosition, segment, 0, segment.length())) {
                                        break;
                                    }
                                }
                                currentPosition += segments[index].length();
                                afterStar = 0;
                            } else {
                                afterStar = 1;
                                // A trailing star consumes the rest of the text.
                                if (index == segments.length - 1) {
                                    currentPosition = text.length();
                                }
                            }
                        }
                        index++;
                    }
                    if (index == segments.length && currentPosition == text.length()) {
                        return true;
                    }
                } while (backtrack.size() > 0);

                return false;
            }
            return false;
        }
        return true;
    }
}
