package app.drone;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes a tag list when none of its keys appear; otherwise some tag's value must be in the value
 * list. includes() always returns false.
 */
final class IdSetFilter implements Filter {
  private final ArrayList keys;
  private final ArrayList values;

  IdSetFilter(ArrayList keys, ArrayList values) {
    this.keys = keys;
    this.values = values;
  }

  @Override
public boolean includes(Filter otherFilter) {
    return false;
  }

  @Override
public boolean accepts(List<Item> tags) {
    boolean noKeyMatches = true;
    final int size = tags.size();
    for (int i = 0; i < size; ++i) {
      if (keys.contains(tags.get(i).key)) {
        noKeyMatches = false;
        break;
      }
    }
    // An empty tag list passes here.
    if (noKeyMatches) {
      return true;
    }
    
    // Values from every tag are checked, not only tags with a matched key: keys [a], values [y]
    // and tags (a,x),(b,y) pass.
    final int size2 = tags.size();
    for (int i = 0; i < size2; ++i) {
      if (values.contains(tags.get(i).value)) {
        return true;
      }
    }
    return false;
  }

}
