/*
 * Accepts only non-null records whose level is exactly 1.
 */
package app.drone;

final class EnabledRecordFilter implements RecordPredicate {
	public final boolean matches(Entity record) {
		return record != null && (record.level == 1);
	}
}
