/*
 * Ordered list of render rules plus a cache of which render instructions matched each tag list,
 * zoom level and closed state. collect hands tags to every rule on each call. collectCached runs
 * the rules only on a cache miss and replays the stored instructions afterwards. reset clears the
 * cache and every rule, and the scale methods pass scaled base sizes to every rule.
 */
package app.drone;

import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.util.LRUCache;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public final class FilterChain
{
  final ArrayList<LayerNode> filters;
  /**
   * Holds up to 512 keys, as set in the constructor.
   */
  private final LRUCache<CacheKey, List<Animatable>> cache;
  private final float baseStrokeWidth, baseTextSize;
  public final int backgroundColor;
  public int levelCount;

  FilterChain (Config config)
  {
    baseStrokeWidth = config.baseStrokeWidth;
    baseTextSize = config.baseTextSize;
    backgroundColor = config.backgroundColor;
    filters = new ArrayList<LayerNode> ();
    cache = new LRUCache<CacheKey, List<Animatable>> (512);
  }

  public final void reset ()
  {
    // Clearing the cache together with the rules makes later collectCached calls run the rules
    // again instead of replaying old results.
    cache.clear ();
    final int numFilters = filters.size ();
    for (int i = 0; i < numFilters; i++)
      {
        filters.get (i).reset ();
      }
  }

  public final void collect (Renderer renderer,
      ArrayList tags, byte zoomLevel)
  {
    final int numFilters = filters.size ();
    for (int i = 0; i < numFilters; i++)
      {
        filters.get (i).collect (renderer, tags, zoomLevel);
      }
  }

  public final void scaleStrokeWidth (float scale)
  {
    final int numFilters = filters.size ();
    for (int i = 0; i < numFilters; i++)
      {
        // Each rule gets the base width times the scale; for example, base 2 and scale 1.5 pass 3.
        filters.get (i).scaleStrokeWidth (baseStrokeWidth * scale);
      }
  }

  public final void scaleTextSize (float scale)
  {
    final int numFilters = filters.size ();
    for (int i = 0; i < numFilters; i++)
      {
        filters.get (i).scaleTextSize (baseTextSize * scale);
      }
  }

  public final void collectCached (Renderer renderer,
      List tags, byte zoomLevel, WayTags closed)
  {
    final CacheKey key = new CacheKey (tags, zoomLevel, closed);
    final List<Animatable> pipelines;

    // On a hit the rules are not consulted; each cached instruction draws with the current
    // renderer and tags.
    if ((pipelines = cache.get (key)) != null)
      {
        final int numPipelines = pipelines.size ();
        for (int i = 0; i < numPipelines; i++)
          {
            pipelines.get (i)
                .drawOverlay (renderer, tags);
          }
        return;
      }
    // On a miss each rule appends what matches, and the list is cached even when empty, so a tag
    // list that matches nothing is also answered from the cache later.
    final ArrayList<Animatable> newPipelines =
        new ArrayList<Animatable> ();
    final int numFilters = filters.size ();
    for (int i = 0; i < numFilters; i++)
      {
        filters.get (i)
            .collectCached (renderer, tags, zoomLevel, closed,
                newPipelines);
      }
    // The key keeps the tags list itself, not a copy, so the list must stay unchanged while it is
    // cached.
    cache.put (key, newPipelines);
  }

  final void finish ()
  {
    filters.trimToSize ();
    final int numFilters = filters.size ();
    for (int i = 0; i < numFilters; i++)
      {
        filters.get (i).finish ();
      }
  }

  /**
   * The rendertheme element: background colour ("map-background") and the base
   * stroke width and text size ("base-stroke-width", "base-text-size") that scale every
   * instruction.
   */
  static final class Config
  {
    /**
     * Both base sizes default to 1, so a theme without these attributes scales by the raw factor.
     */
    float baseStrokeWidth = 1;
    float baseTextSize = 1;
    int backgroundColor;

    Config (AndroidGraphics graphics, String key, Attributes attributes)
        throws SAXException
    {
      // The background stays white unless map-background is given.
      backgroundColor = graphics.colorOf (StyleProvider.ColorScheme.WHITE);
      for (int i = 0; i < attributes.getLength (); i++)
        {
          final String name = attributes.getQName (i);
          final String value = attributes.getValue (i);
          // Attributes named version or starting with xmlns or xsi: are ignored; any other unknown
          // attribute aborts parsing with an exception.
          if ("map-background".equals (name))
            backgroundColor = ParseUtils.parseColor (graphics, name, value);
          else if ("base-stroke-width".equals (name))
            baseStrokeWidth = ParseUtils.parseFloat (name, value);
          else if ("base-text-size".equals (name))
            baseTextSize = ParseUtils.parseFloat (name, value);
          else if (!"version".equals (name) && !name.startsWith ("xmlns")
              && !name.startsWith ("xsi:"))
            throw ParseUtils.unknownAttribute (key, name, value, i);
        }
    }
  }

  /**
   * Key of the rule cache: a tag list, zoom level and closed state give the same instructions.
   */
  private static final class CacheKey
  {
    private final List tags;
    private final byte zoom;
    private final WayTags closed;

    CacheKey (List tags, byte zoom, WayTags closed)
    {
      this.tags = tags;
      this.zoom = zoom;
      this.closed = closed;
    }

    @Override
    public boolean equals (Object obj)
    {
      if (!(obj instanceof CacheKey))
        return false;
      final CacheKey other = (CacheKey) obj;
      // closed is compared by identity and zoom by value, while tags need list equality, meaning
      // the same items in the same order.
      return zoom == other.zoom && closed == other.closed
          && tags.equals (other.tags);
    }

    @Override
    public int hashCode ()
    {
      // For example, tags hashing to h, zoom 12 and closed ordinal 1 give 31*(31*h+12)+1; closed
      // must be non-null here.
      return 31 * (31 * tags.hashCode () + zoom) + closed.ordinal ();
    }
  }
}
