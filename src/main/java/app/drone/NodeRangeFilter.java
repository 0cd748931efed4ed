package app.drone;

import java.util.List;

/**
 * Node and way filter that adds a coordinate test on top of the layer and element-type checks from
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
  final boolean matchesNode (List<Item> coords, byte layer)
  {
    // Layer range is inclusive at both ends; the coordinate test runs last and only when the
    // cheaper checks pass.
    return (minLevel <= layer && maxLevel >= layer
        && typeFilter.accepts (ElementType.NODE)
        && subFilter.accepts (coords));
  }

  @Override
  final boolean matchesWay (List<Item> coords, byte layer,
      WayTags tags)
  {
    return (minLevel <= layer && maxLevel >= layer
        && typeFilter.accepts (ElementType.WAY)
        && tagFilter.isSatisfied (tags) && subFilter.accepts (coords));
  }
}
