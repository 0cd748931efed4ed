package app.drone;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered list of tag filters with an LRU cache of the pipeline stages each key produced.
 */
public final class FilterChain
{
  final ArrayList<TagFilter> filters;
  private final LruCache<CacheKey, List<PipelineStage>> cache;
  private final float scaleX, scaleY;
  public final int maxLevel;
  public int index;

  FilterChain (Config config)
  {
    scaleX = config.scaleX;
    scaleY = config.scaleY;
    maxLevel = config.maxLevel;
    filters = new ArrayList<TagFilter> ();
    cache = new LruCache<CacheKey, List<PipelineStage>> (512);
  }

  /**
   * Clears cached pipelines first so no stage built before the reset is replayed.
   */
  public final void reset ()
  {
    cache.clear ();
    final int numFilters = filters.size ();
    for (int i = 0; i < numFilters; i++)
      {
        filters.get (i).reset ();
      }
  }

  public final void collect (TileStore tileStore,
      ArrayList primaries, byte layer)
  {
    final int numFilters = filters.size ();
    for (int i = 0; i < numFilters; i++)
      {
        filters.get (i).collect (tileStore, primaries, layer);
      }
  }

  public final void applyScaleX (float scale)
  {
    final int numFilters = filters.size ();
    for (int i = 0; i < numFilters; i++)
      {
        // Each filter gets the configured base scale multiplied by the runtime factor, e.g. base
        // 2.0 and factor 1.5 give 3.0.
        filters.get (i).applyScaleX (scaleX * scale);
      }
  }

  public final void applyScaleY (float scale)
  {
    final int numFilters = filters.size ();
    for (int i = 0; i < numFilters; i++)
      {
        filters.get (i).applyScaleY (scaleY * scale);
      }
  }

  /**
   * On a cache hit the stored stages are replayed without consulting the filters; on a miss the
   * filters build the list and it is cached.
   */
  public final void collectCached (TileStore tileStore,
      List coords, byte layer, WayTags tags)
  {
    final CacheKey key = new CacheKey (coords, layer, tags);
    final List<PipelineStage> pipelines;

    if ((pipelines = cache.get (key)) != null)
      {
        final int numPipelines = pipelines.size ();
        for (int i = 0; i < numPipelines; i++)
          {
            pipelines.get (i)
                .render (tileStore, coords);
          }
        // Return here so a hit never rebuilds or re-caches the entry.
        return;
      }
    final ArrayList<PipelineStage> newPipelines =
        new ArrayList<PipelineStage> ();
    final int numFilters = filters.size ();
    for (int i = 0; i < numFilters; i++)
      {
        filters.get (i)
            .collectCached (tileStore, coords, layer, tags,
                newPipelines);
      }
    // An empty list is cached too, so keys no filter matched stay cheap on later calls.
    cache.put (key, newPipelines);
  }

  final void finish ()
  {
    // Trims spare capacity once filters are all added.
    filters.trimToSize ();
    final int numFilters = filters.size ();
    for (int i = 0; i < numFilters; i++)
      {
        filters.get (i).finish ();
      }
  }
}
