/*
 * Caches 256×256 RGB_565 bitmaps by key without holding the caller's bitmap: put copies the pixels
 * into a bitmap taken from a preallocated pool. The LruBitmapMap stores those copies and receives
 * the pool list and a limit of 20. Every public method locks on the map, so the pool list is
 * touched here only under that same lock.
 */
package app.drone;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public final class BitmapLruCache
  implements BitmapCache
{
  private final ArrayList freeBitmaps;
  private final LruBitmapMap lruMap;
  private final int poolSize;
  private final ByteBuffer pixelBuffer;
  
  private static ArrayList createBitmapPool()
  {
    ArrayList bitmaps = new ArrayList();
    int i = 0;
    // The loop runs for i from 0 through 20, so the pool starts with 21 bitmaps.
    while (i <= 20)
    {
      bitmaps.add(Bitmap.createBitmap(256, 256, Bitmap.Config.RGB_565));
      i += 1;
    }
    return bitmaps;
  }
  
  public BitmapLruCache(int capacity)
  {
    this.poolSize = 20;
    this.freeBitmaps = createBitmapPool();
    this.lruMap = new LruBitmapMap(35, 0.6F, true, this.poolSize, this.freeBitmaps);
    // 256 × 256 pixels × 2 bytes per RGB_565 pixel = 131072 bytes, exactly one pooled bitmap's
    // pixels.
    this.pixelBuffer = ByteBuffer.allocate(131072);
  }
  
  @Override
  public final boolean contains(CacheKey key)
  {
    synchronized (this.lruMap)
    {
      return this.lruMap.containsKey(key);
    }
  }
  
  @Override
  public final void clear()
  {
    synchronized (this.lruMap)
    {
      Iterator cached = this.lruMap.values().iterator();
      while (cached.hasNext()) {
        ((Bitmap)cached.next()).recycle();
      }
      this.lruMap.clear();
      Iterator free = this.freeBitmaps.iterator();
      while (free.hasNext()) {
        ((Bitmap)free.next()).recycle();
      }
      // Cached and pooled bitmaps are all recycled and the pool is emptied, so every later put
      // stores nothing.
      this.freeBitmaps.clear();
    }
  }
  
  @Override
  public final Bitmap get(CacheKey key)
  {
    synchronized (this.lruMap)
    {
      return this.lruMap.get(key);
    }
  }
  
  @Override
  public final void put(CacheKey key, Bitmap bitmap)
  {
    synchronized (this.lruMap)
    {
      // With no free bitmap left, the entry is not cached and nothing signals it.
      if (this.freeBitmaps.isEmpty()) {
        return;
      }
      // Copy the pixels into a pooled bitmap so the cache keeps its own copy
      Bitmap copy = (Bitmap)this.freeBitmaps.remove(-1 + this.freeBitmaps.size());
      ((Buffer)this.pixelBuffer).rewind();
      // The buffer is rewound before the write and again before the read, since each copy advances
      // its position; the source must fit 131072 bytes.
      bitmap.copyPixelsToBuffer(this.pixelBuffer);
      ((Buffer)this.pixelBuffer).rewind();
      copy.copyPixelsFromBuffer(this.pixelBuffer);
      this.lruMap.put(key, copy);
      return;
    }
  }
}
