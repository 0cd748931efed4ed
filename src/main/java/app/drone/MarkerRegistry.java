package app.drone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class MarkerRegistry {
  HashMap pending = new HashMap();
  public HashMap markers = new HashMap();
  
  MarkerRegistry() {}
  
  /**
   * Scans every marker, so the cost grows with the map size; it returns an empty list when nothing
   * matches and never returns null.
   */
  final ArrayList findByKey(String paramString) {
    ArrayList localArrayList = new ArrayList();
    Iterator localIterator = this.markers.values().iterator();
    while (localIterator.hasNext())
    {
      MarkerEntry localMarkerEntry = (MarkerEntry)localIterator.next();
      if (localMarkerEntry.key.equals(paramString)) {
        localArrayList.add(localMarkerEntry.marker);
      }
    }
    return localArrayList;
  }
}
