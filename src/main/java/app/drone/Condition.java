/*
 * Tests a WayTags value, and can combine a check with another Condition.
 */
package app.drone;

interface Condition {

    boolean isSatisfied(final WayTags closed);

    boolean and(Condition condition);
}
