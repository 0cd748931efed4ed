/*
 * Tries each parser in array order until one returns a record, then uses only that parser for
 * later lines, so a line it rejects returns null.
 */
package app.drone;

public final class ChainedLookup extends LineParser {
	private LineParser matched = null;
	private final LineParser[] lookups;

	public ChainedLookup(LineParser[] lookups) {
		this.lookups = lookups;
	}

	public final Entity parse(String line) {
		Entity record;
		if (this.matched != null) {
			if ((record = this.matched.parse(line)) != null) {
				return record;
			}
		} else {
			for (LineParser lineParser : this.lookups) {
				if ((record = lineParser.parse(line)) != null) {
					this.matched = lineParser;
					return record;
				}
			}
		}
		return null;
	}
}
