/*
 * Holds a point grid; count always returns 2, whatever the grid holds.
 */
package app.drone;

final class GridSource implements Countable
{
  final Point2D[][] grid;

  GridSource(final Point2D[][] grid)
  {
    this.grid = grid;
  }

  @Override
  public final int count()
  {
    return 2;
  }
}
