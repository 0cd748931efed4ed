package app.drone;

import java.util.ArrayList;
import java.util.List;

final class IdSetFilter implements Filter {
  private final ArrayList excludedIds;
  private final ArrayList allowedIds;

  IdSetFilter(ArrayList excludedIds, ArrayList allowedIds) {
    this.excludedIds = excludedIds;
    this.allowedIds = allowedIds;
  }

  @Override
public boolean includes(Filter otherFilter) {
    return false;
  }

  @Override
public boolean accepts(List<Item> featureSet) {
    boolean doesNotContainExcludedId = true;
    final int size = featureSet.size();
    for (int i = 0; i < size; ++i) {
      if (excludedIds.contains(((Item) featureSet.get(i)).key)) {
        doesNotContainExcludedId = false;
        break;
      }
    }
    if (doesNotContainExcludedId) {
      return true;
    }
    
    final int size2 = featureSet.size();
    for (int i = 0; i < size2; ++i) {
      if (allowedIds.contains(((Item) featureSet.get(i)).value)) {
        return true;
      }
    }
    return false;
  }

}
