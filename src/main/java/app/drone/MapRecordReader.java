/*
 * Keeps the raw lines of a stream and turns them into records on demand. readLines stores every
 * line the parser's readLine yields, and filter later parses each stored line with the same parser
 * and keeps those the predicate accepts. filter returns an empty array until readLines has run.
 */
package app.drone;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public final class MapRecordReader {
	LinkedList lines = new LinkedList<String>();
	ListIterator<String> iterator = this.lines.listIterator();
	final LineParser parser;

	public MapRecordReader(LineParser lineParser) {
		this.parser = lineParser;
	}

	final void readLines(InputStream inputStream, String charsetName) throws IOException {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, BillingHelper.charsetFor(charsetName)));
		String line = this.parser.readLine(bufferedReader);
		while (line != null) {
			this.lines.add(line);
			line = this.parser.readLine(bufferedReader);
		}
		bufferedReader.close();
	}



	public final Entity[] filter(RecordPredicate predicate) {
		final List recordList = new ArrayList();
		for (final String line : (LinkedList<String>) this.lines) {
			// A line the parser rejects gives null, and that null still reaches the predicate;
			// EnabledRecordFilter drops it.
			final Entity record = this.parser.parse(line);
			if (predicate.matches(record)) {
				recordList.add(record);
			}
		}
		return (Entity[]) recordList.toArray(new Entity[recordList.size()]);
	}
}
