package app.drone;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

final class FileLruCache extends LinkedHashMap<CacheKey, File>
{
  private int maxEntries;
  
  FileLruCache(int paramInt1, float paramFloat, boolean paramBoolean, int paramInt2)
  {
    // The third argument true switches on access order, so reads refresh recency; the float
    // argument is ignored in favour of 0.6.
    super(paramInt1, 0.6F, true);
    this.maxEntries = paramInt2;
  }
  
  // Evicts and deletes the eldest file itself, so the map is never asked to remove it
  @Override
  protected final boolean removeEldestEntry(Map.Entry<CacheKey, File> paramEntry)
  {
    if (size() <= this.maxEntries) {
      return false;
    }
    // Removing the entry here and returning false keeps the map from removing it a second time.
    remove(paramEntry.getKey());
    // If deletion fails, the file is left for the VM to remove on exit.
    if (!((File)paramEntry.getValue()).delete()) {
      ((File)paramEntry.getValue()).deleteOnExit();
    }
    return false;
  }
}
