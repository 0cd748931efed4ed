package app.drone;

/**
 * Counts of a stored data set: its id, its number of files and of records.
 */
public final class Record {
	final int id;
	final int numFiles;
	final int numRecords;

	Record(int id, int numFiles, int numRecords) {
		// Counts are stored as given, with no range check.
		this.id = id;
		this.numFiles = numFiles;
		this.numRecords = numRecords;
	}
}
