/*
 * Singleton condition that is satisfied only by WayTags.YES.
 */
package app.drone;

final class TrueCondition implements Condition {

    static final TrueCondition INSTANCE = new TrueCondition();

    private TrueCondition() {
    }

    @Override
    public final boolean and(final Condition condition) {
        // Combining asks the other condition whether it holds for WayTags.YES.
        return condition.isSatisfied(WayTags.YES);
    }

    @Override
    public final boolean isSatisfied(final WayTags closed) {
        return closed == WayTags.YES;
    }
}
