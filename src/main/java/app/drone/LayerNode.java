/*
 * A tree of render-rule nodes, each with tag and type filters, a zoom range and its own elements.
 * Matching walks the tree depth-first, so a child is only visited when its parent matched. collect
 * draws routes, collectCached draws overlays and also appends the matched elements to a caller
 * list. finish, reset and the scaling methods apply to the whole subtree.
 */
package app.drone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

abstract class LayerNode {
    /**
     * Static and shared by every node; finish clears both.
     */
    static final HashMap cache = new HashMap();
    static final HashMap pendingCache = new HashMap();
    final Condition tagFilter;
    final Destination typeFilter;
    /**
     * Copied from the builder and kept for subclasses' match tests.
     */
    final byte minLevel;
    final byte maxLevel;
    final ArrayList<Animatable> elements;
    final ArrayList<LayerNode> childNodes;

    LayerNode(FilterSettings builder) {
        this.tagFilter = builder.condition;
        this.typeFilter = builder.destination;
        this.minLevel = builder.minLevel;
        this.maxLevel = builder.maxLevel;
        this.elements = new ArrayList<>(4);
        this.childNodes = new ArrayList<>(4);
    }

    /**
     * Depth-first: this node's elements are drawn first, then each child in list order, and a
     * failed match skips the whole subtree.
     */
    final void collect(Renderer renderer, List<Item> tags, byte zoomLevel) {
        if (!this.matchesNode(tags, zoomLevel)) {
            return;
        }

        for (int i = 0, count = this.elements.size(); i < count; ++i) {
            this.elements.get(i).drawRoute(renderer, tags);
        }

        for (int i = 0, count = this.childNodes.size(); i < count; ++i) {
            this.childNodes.get(i).collect(renderer, tags, zoomLevel);
        }

    }

    abstract boolean matchesNode(List<Item> tags, byte zoomLevel);

    /**
     * The elements parameter is the caller's output list, not the field of the same name.
     */
    final void collectCached(Renderer renderer, List<Item> tags, byte zoomLevel, WayTags closed, List<Animatable> elements) {
        if (!this.matchesWay(tags, zoomLevel, closed)) {
            return;
        }

        for (int i = 0, count = this.elements.size(); i < count; ++i) {
            this.elements.get(i).drawOverlay(renderer, tags);
            // Each matched element is appended in visit order, and an element reached twice is
            // added twice.
            elements.add(this.elements.get(i));
        }

        for (int i = 0, count = this.childNodes.size(); i < count; ++i) {
            this.childNodes.get(i).collectCached(renderer, tags, zoomLevel, closed, elements);
        }

    }

    abstract boolean matchesWay(List<Item> tags, byte zoomLevel, WayTags closed);

    final void finish() {
        // Both static caches are cleared again at every node of the recursion; the later clears
        // find them already empty.
        LayerNode.cache.clear();
        LayerNode.pendingCache.clear();
        // Lists start with capacity 4 and are trimmed to their final size once building is done.
        this.elements.trimToSize();
        this.childNodes.trimToSize();

        for (int i = 0, count = this.childNodes.size(); i < count; ++i) {
            this.childNodes.get(i).finish();
        }

    }

    /**
     * Like the scaling methods below, this reaches every element in the subtree, with no filter
     * check.
     */
    final void reset() {
        for (int i = 0, count = this.elements.size(); i < count; ++i) {
            this.elements.get(i).reset();
        }

        for (int i = 0, count = this.childNodes.size(); i < count; ++i) {
            this.childNodes.get(i).reset();
        }

    }

    final void scaleStrokeWidth(float scale) {
        for (int i = 0, count = this.elements.size(); i < count; ++i) {
            this.elements.get(i).scaleStrokeWidth(scale);
        }

        for (int i = 0, count = this.childNodes.size(); i < count; ++i) {
            this.childNodes.get(i).scaleStrokeWidth(scale);
        }

    }

    final void scaleTextSize(float scale) {
        for (int i = 0, count = this.elements.size(); i < count; ++i) {
            this.elements.get(i).scaleTextSize(scale);
        }

        for (int i = 0, count = this.childNodes.size(); i < count; ++i) {
            this.childNodes.get(i).scaleTextSize(scale);
        }

    }
}
