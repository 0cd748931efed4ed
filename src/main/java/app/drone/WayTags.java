/*
 * Three-valued closed-way flag; DrawContext passes YES for closed rings and NO for open ones.
 */
package app.drone;

public enum WayTags {
    ANY, NO, YES;
}
