package app.drone;

import android.content.Context;
import android.content.DialogInterface;

import daltezo.ARDrone.Preferences;

/** OK of the delete dialog: removes the animation and its steps, then shows the list again. */
public final class AnimationDeleteConfirmListener implements DialogInterface.OnClickListener {
	private AnimationDeleteClickListener listener;
	private AnimationRecord record;
	private Context context;

	public AnimationDeleteConfirmListener(AnimationDeleteClickListener listener, AnimationRecord record, Context context) {
		this.listener = listener;
		this.record = record;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Preferences preferences = listener.preferences;
		// The animation's steps are removed before the animation row, so no step keeps pointing at
		// a deleted animation id.
		for (Object step : preferences.animationDatabase.listSteps(record.id))
			preferences.animationDatabase.deleteStep((AnimationStep) step);
		preferences.animationDatabase.deleteAnimation(record);
		// The removed row's index may now be past the end of the list.
		Preferences.setSelectedAnimation(preferences, 0);
		// The old dialog is closed before showAnimations runs.
		listener.dialog.dismiss();
		preferences.showAnimations();
	}
}
