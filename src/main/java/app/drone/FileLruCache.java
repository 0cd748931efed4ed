package app.drone;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

final class FileLruCache extends LinkedHashMap<CacheKey, File>
{
  private int maxEntries;
  
  FileLruCache(int initialCapacity, float loadFactor, boolean accessOrder, int maxEntries)
  {
    // The third argument true switches on access order, so reads refresh recency; the float
    // argument is ignored in favour of 0.6.
    super(initialCapacity, 0.6F, true);
    this.maxEntries = maxEntries;
  }
  
  // Evicts and deletes the eldest file itself, so the map is never asked to remove it
  @Override
  protected final boolean removeEldestEntry(Map.Entry<CacheKey, File> eldest)
  {
    if (size() <= this.maxEntries) {
      return false;
    }
    // Removing the entry here and returning false keeps the map from removing it a second time.
    remove(eldest.getKey());
    // If deletion fails, the file is left for the VM to remove on exit.
    if (!eldest.getValue().delete()) {
      eldest.getValue().deleteOnExit();
    }
    return false;
  }
}
