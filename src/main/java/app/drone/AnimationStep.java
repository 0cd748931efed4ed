package app.drone;

import android.content.Context;

/** One row of the animation table: a step of a flight animation, played in sequence order. */
public final class AnimationStep {
	public int id;
	public int animId;
	public int type;
	public int delay;
	public int sequence;
	private Context context;

	public AnimationStep(Context context) {
		this.context = context;
	}

	@Override
	public String toString() {
		// Text for display and logging, for example "step 2 of animation 7: type 1, delay 500 ms".
		return "step " + sequence + " of animation " + animId + ": type " + type + ", delay " + delay + " ms";
	}
}
