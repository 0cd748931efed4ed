package app.drone;

/**
 * Singleton. It matches only WayTags.NO (closed="no"), and and() checks the other condition as
 * open.
 */
final class OpenCondition implements Condition {

    static final OpenCondition INSTANCE = new OpenCondition();

    private OpenCondition() {
    }

    @Override
    public boolean and(Condition condition) {
        // and() ignores this condition and asks only whether the other condition accepts NO.
        return condition.isSatisfied(WayTags.NO);
    }

    @Override
    public boolean isSatisfied(WayTags closed) {
        return closed == WayTags.NO;
    }
}
