/*
 * Lists three line cap styles: butt, round and square.
 */
package app.drone;

public enum LineCap
{
    BUTT,

    ROUND,

    SQUARE,
}
