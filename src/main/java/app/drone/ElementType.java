/*
 * Enumerates element kinds: ANY, NODE and WAY, in that ordinal order.
 */
package app.drone;

enum ElementType {
    ANY, NODE, WAY,
}
