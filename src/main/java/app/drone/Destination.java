package app.drone;

/**
 * Element test of a render-theme rule: which kind of map element (node or way) the rule targets.
 */
interface Destination {

    /** True if every element this test accepts is also accepted by the other one. */
    boolean accept(Destination destination);

    /**
     * True if elements of this type pass the test.
     */
    boolean accepts(ElementType type);
}
