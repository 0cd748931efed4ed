package app.drone;

import java.util.List;

/**
 * Filter that requires both sub-filters to accept the coordinates, on top of the inherited layer
 * and type checks.
 */
final class CombinedFilter extends LayerNode
{
  final Filter first, second;

  CombinedFilter (FilterSettings settings, Filter first, Filter second)
  {
    super (settings);
    this.first = first;
    this.second = second;
  }

  @Override
  final boolean matchesNode (List<Item> coords, byte layer)
  {
    return (minLevel <= layer && maxLevel >= layer
        && typeFilter.accepts (ElementType.NODE)
        && first.accepts (coords) && second.accepts (coords));
  }

  @Override
  final boolean matchesWay (List<Item> coords, byte layer,
      WayTags tags)
  {
    // Short-circuit order means second is never asked when first rejects the coordinates.
    return (minLevel <= layer && maxLevel >= layer
        && typeFilter.accepts (ElementType.WAY)
        && tagFilter.isSatisfied (tags) && first.accepts (coords) && second
          .accepts (coords));
  }
}
