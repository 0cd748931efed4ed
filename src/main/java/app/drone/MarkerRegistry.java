/*
 * Holds marker entries in one map alongside a separate pending map.
 */
package app.drone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class MarkerRegistry {
  HashMap pending = new HashMap();
  public HashMap markers = new HashMap();
  
  MarkerRegistry() {}
  
  /**
   * Scans every entry linearly and returns an empty list on no match; each entry's key must be
   * non-null.
   */
  final ArrayList findByKey(String key) {
    ArrayList found = new ArrayList();
    Iterator iterator = this.markers.values().iterator();
    while (iterator.hasNext())
    {
      MarkerEntry entry = (MarkerEntry)iterator.next();
      if (entry.key.equals(key)) {
        found.add(entry.marker);
      }
    }
    return found;
  }
}
