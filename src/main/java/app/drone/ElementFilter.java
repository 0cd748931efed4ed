package app.drone;

/**
 * Element test of a rule that targets only nodes (e="node") or only ways (e="way").
 */
final class ElementFilter implements Destination {
    static final ElementFilter NODE = new ElementFilter(ElementType.NODE);
    static final ElementFilter WAY = new ElementFilter(ElementType.WAY);

    private final ElementType type;

    private ElementFilter(ElementType type) {
        this.type = type;
    }

    @Override
    public boolean accept(Destination destination) {
        // Compared by identity. Only NODE and WAY exist, and AcceptAll accepts both kinds.
        return destination == this || destination == AcceptAll.INSTANCE;
    }

    @Override
    public boolean accepts(ElementType type) {
        return this.type == type;
    }
}
