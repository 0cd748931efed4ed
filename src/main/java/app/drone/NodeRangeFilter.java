package app.drone;

import java.util.List;

/**
 * Node and way filter that adds a tag test on top of the zoom-level and element-type checks from
 * LayerNode.
 */
final class NodeRangeFilter extends LayerNode
{
  private final IdSetFilter subFilter;

  NodeRangeFilter (FilterSettings settings, IdSetFilter subFilter)
  {
    super (settings);
    this.subFilter = subFilter;
  }

  @Override
  final boolean matchesNode (List<Item> tags, byte zoomLevel)
  {
    // The zoom range is inclusive at both ends; the tag test runs last and only when the
    // cheaper checks pass.
    return (minLevel <= zoomLevel && maxLevel >= zoomLevel
        && typeFilter.accepts (ElementType.NODE)
        && subFilter.accepts (tags));
  }

  @Override
  final boolean matchesWay (List<Item> tags, byte zoomLevel,
      WayTags closed)
  {
    return (minLevel <= zoomLevel && maxLevel >= zoomLevel
        && typeFilter.accepts (ElementType.WAY)
        && tagFilter.isSatisfied (closed) && subFilter.accepts (tags));
  }
}
