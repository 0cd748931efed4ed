/*
 * Record predicate that accepts every record, null included, without inspecting it.
 */
package app.drone;

final class AcceptAllFilter implements RecordPredicate
{
  @Override
  public final boolean matches (Entity record)
  {
    return true;
  }
}
