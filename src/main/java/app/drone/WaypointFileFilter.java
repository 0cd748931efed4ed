package app.drone;

import java.io.File;

/**
 * Accepts the files whose names match a wildcard pattern such as "*.txt".
 */
public final class WaypointFileFilter implements DualFileFilter {
	private final String pattern;

	public WaypointFileFilter(String pattern) {
		this.pattern = pattern;
	}

	@Override
	public boolean accept(File file) {
		// Only the name is matched against the pattern; the parent directory plays no part.
		return accept(file.getParentFile(), file.getName());
	}

	@Override
	public boolean accept(File dir, String name) {
		return GlobMatcher.matchWildcard(name, pattern, null);
	}
}
