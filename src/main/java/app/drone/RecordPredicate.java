/*
 * Test that decides whether an Entity record matches.
 */
package app.drone;

public interface RecordPredicate {
	  public boolean matches(Entity record);
}
