package app.drone;

import java.util.List;

/**
 * Tag test of a render-theme rule.
 */
interface Filter {

    /** True if every tag list this filter accepts is also accepted by the other one. */
    boolean includes(Filter filter);

    /**
     * True if the element's tag list passes this filter.
     */
    boolean accepts(List<Item> tags);
}
