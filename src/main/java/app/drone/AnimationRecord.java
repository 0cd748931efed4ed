package app.drone;

/** One row of the animations table: a named flight animation of a profile. */
public class AnimationRecord {
	/**
	 * The row id, used to look up this animation's steps.
	 */
	public int id;
	public String name;
	public int repeat;
	public int profileId;
}
