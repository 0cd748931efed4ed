/*
 * Runnable that closes the task's dialog if it is showing, then reports true to the task owner.
 */
package app.drone;

final class DismissDialogRunnable implements Runnable {
	private LoadTask task = null;
	
	DismissDialogRunnable(LoadTask task) {
		this.task = task;
	}
	
	@Override
public final void run() {
	try
    {
		if (this.task.dialog != null) {
			if (this.task.dialog.isShowing()) {
				this.task.dialog.dismiss();
			}
		}
    } catch (Exception e)
    {
    }
    this.task.owner.onResult(true);
	}
}
