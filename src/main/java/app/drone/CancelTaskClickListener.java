/*
 * Dialog button handler that calls cancel(true) on the second load task and then dismisses the
 * dialog.
 */
package app.drone;

import android.content.DialogInterface;

final class CancelTaskClickListener implements DialogInterface.OnClickListener {
	private LoadTask firstTask = null;
	private LoadTask secondTask = null;
	
	CancelTaskClickListener(LoadTask firstTask, LoadTask secondTask) {
		this.firstTask = firstTask;
		this.secondTask = secondTask;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try {
			// Any exception from cancel is ignored, so the dialog is still dismissed.
			this.secondTask.cancel(true);
		} catch (java.lang.Exception ex) {
			;
		}
		
		dialog.dismiss();
	}
}
