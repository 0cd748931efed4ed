/*
 * Three alignment choices: center, left and right.
 */
package app.drone;

public enum Alignment {
	CENTER,
	LEFT,
	RIGHT
}
