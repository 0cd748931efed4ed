package app.drone;

import java.util.List;

/**
 * Filter that requires both sub-filters to accept the tags, on top of the inherited zoom level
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
  final boolean matchesNode (List<Item> tags, byte zoomLevel)
  {
    return (minLevel <= zoomLevel && maxLevel >= zoomLevel
        && typeFilter.accepts (ElementType.NODE)
        && first.accepts (tags) && second.accepts (tags));
  }

  @Override
  final boolean matchesWay (List<Item> tags, byte zoomLevel,
      WayTags closed)
  {
    // Short-circuit order means second is never asked when first rejects the tags.
    return (minLevel <= zoomLevel && maxLevel >= zoomLevel
        && typeFilter.accepts (ElementType.WAY)
        && tagFilter.isSatisfied (closed) && first.accepts (tags) && second
          .accepts (tags));
  }
}
