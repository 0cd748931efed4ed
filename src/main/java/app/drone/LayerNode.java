package app.drone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

abstract class LayerNode {
    /**
     * Both caches are static, so they are shared by every node. Clearing them from any node
     * empties them for all nodes.
     */
    static final HashMap cache = new HashMap();
    static final HashMap pendingCache = new HashMap();
    final Condition source;
    final Destination target;
    final byte flags;
    final byte kind;
    final ArrayList<PipelineStage> elements;
    final ArrayList<LayerNode> childNodes;

    LayerNode(FilterSettings builder) {
        this.source = builder.condition;
        this.target = builder.destination;
        this.flags = builder.flags;
        this.kind = builder.kind;
        this.elements = new ArrayList<>(4);
        this.childNodes = new ArrayList<>(4);
    }

    final void collect(Canvas2 canvas, List<Feature> lines, byte severity) {
        // A node that does not match skips its whole subtree, not just its own elements.
        if (!this.matches(lines, severity)) {
            return;
        }

        for (int i = 0, count = this.elements.size(); i < count; ++i) {
            this.elements.get(i).drawRoute(canvas, lines);
        }

        for (int i = 0, count = this.childNodes.size(); i < count; ++i) {
            this.childNodes.get(i).collect(canvas, lines, severity);
        }

    }

    abstract boolean matches(List<Feature> lines, byte severity);

    final void collectWith(Canvas2 canvas, List<Feature> lines, byte severity, Tristate tag, List<PipelineStage> elements) {
        if (!this.matches(lines, severity, tag)) {
            return;
        }

        for (int i = 0, count = this.elements.size(); i < count; ++i) {
            this.elements.get(i).drawOverlay(canvas, lines);
            // Appends to the caller's list in visit order: each node's own elements come before
            // those of its children.
            elements.add(this.elements.get(i));
        }

        for (int i = 0, count = this.childNodes.size(); i < count; ++i) {
            this.childNodes.get(i).collectWith(canvas, lines, severity, tag, elements);
        }

    }

    abstract boolean matches(List<Feature> lines, byte severity, Tristate tag);

    final void clearAll() {
        LayerNode.cache.clear();
        LayerNode.pendingCache.clear();
        // Releases the spare capacity left from the initial size of 4 once building is done, then
        // repeats this for each child.
        this.elements.trimToSize();
        this.childNodes.trimToSize();

        for (int i = 0, count = this.childNodes.size(); i < count; ++i) {
            this.childNodes.get(i).clearAll();
        }

    }

    final void resetAll() {
        for (int i = 0, count = this.elements.size(); i < count; ++i) {
            this.elements.get(i).reset();
        }

        for (int i = 0, count = this.childNodes.size(); i < count; ++i) {
            this.childNodes.get(i).resetAll();
        }

    }

    final void applyScale(float zoom) {
        for (int i = 0, count = this.elements.size(); i < count; ++i) {
            this.elements.get(i).zoomIn(zoom);
        }

        for (int i = 0, count = this.childNodes.size(); i < count; ++i) {
            this.childNodes.get(i).applyScale(zoom);
        }

    }

    final void applyOffset(float shift) {
        for (int i = 0, count = this.elements.size(); i < count; ++i) {
            this.elements.get(i).zoomOut(shift);
        }

        for (int i = 0, count = this.childNodes.size(); i < count; ++i) {
            this.childNodes.get(i).applyOffset(shift);
        }

    }
}
