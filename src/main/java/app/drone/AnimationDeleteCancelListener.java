package app.drone;

import android.content.DialogInterface;

/** Cancel of the delete dialog: closes it and leaves the animations as they are. */
public final class AnimationDeleteCancelListener implements DialogInterface.OnClickListener {
	private AnimationDeleteClickListener listener;

	public AnimationDeleteCancelListener(AnimationDeleteClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// This only closes the dialog. No animation or step is changed.
		dialog.dismiss();
	}
}
