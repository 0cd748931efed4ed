/*
 * Record predicate that accepts any non-null record and rejects null.
 */
package app.drone;

public final class AppSettings implements RecordPredicate
{
  AppSettings () {}

  @Override
  public final boolean matches (final Entity record)
  {
    return record != null;
  }
}
