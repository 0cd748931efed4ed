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
    ArrayList localArrayList = new ArrayList();
    int i = 0;
    while (i <= 20)
    {
      // RGB_565 uses 2 bytes per pixel, so 256*256*2 = 131072 bytes, which matches the pixel
      // buffer.
      localArrayList.add(Bitmap.createBitmap(256, 256, Bitmap.Config.RGB_565));
      i += 1;
    }
    return localArrayList;
  }
  
  public BitmapLruCache(int paramInt)
  {
    this.poolSize = 20;
    this.freeBitmaps = createBitmapPool();
    this.lruMap = new LruBitmapMap(35, 0.6F, true, this.poolSize, this.freeBitmaps);
    // The single shared buffer is safe only because every use of it runs under the lruMap lock.
    this.pixelBuffer = ByteBuffer.allocate(131072);
  }
  
  @Override
  public final boolean contains(CacheKey paramCacheKey)
  {
    synchronized (this.lruMap)
    {
      boolean bool = this.lruMap.containsKey(paramCacheKey);
      return bool;
    }
  }
  
  @Override
  public final void clear()
  {
    synchronized (this.lruMap)
    {
      Iterator localIterator1 = this.lruMap.values().iterator();
      while (localIterator1.hasNext()) {
        ((Bitmap)localIterator1.next()).recycle();
      }
      this.lruMap.clear();
      Iterator localIterator2 = this.freeBitmaps.iterator();
      while (localIterator2.hasNext()) {
        ((Bitmap)localIterator2.next()).recycle();
      }
      this.freeBitmaps.clear();
    }
  }
  
  @Override
  public final Bitmap get(CacheKey paramCacheKey)
  {
    synchronized (this.lruMap)
    {
      return (Bitmap)this.lruMap.get(paramCacheKey);
    }
  }
  
  @Override
  public final void put(CacheKey paramCacheKey, Bitmap paramBitmap)
  {
    synchronized (this.lruMap)
    {
      // When the pool is exhausted the bitmap is silently not cached.
      if (this.freeBitmaps.isEmpty()) {
        return;
      }
      // Copy the pixels into a pooled bitmap so the cache keeps its own copy
      Bitmap localBitmap = (Bitmap)this.freeBitmaps.remove(-1 + this.freeBitmaps.size());
      ((Buffer)this.pixelBuffer).rewind();
      // The source must be exactly 256x256 RGB_565, or the 131072-byte buffer will not match.
      paramBitmap.copyPixelsToBuffer(this.pixelBuffer);
      ((Buffer)this.pixelBuffer).rewind();
      localBitmap.copyPixelsFromBuffer(this.pixelBuffer);
      this.lruMap.put(paramCacheKey, localBitmap);
      return;
    }
  }
}
