/*
 * Runnable that closes the task's dialog if it is showing, deletes the file at the task's path,
 * and reports false to the owner.
 */
package app.drone;

import java.io.File;

final class DeleteFileRunnable implements Runnable
{
	private LoadTask task = null;
	
	DeleteFileRunnable(LoadTask task) {
		this.task = task;
	}
	
	@Override
  public final void run()
  {
    try
    {
    	if (this.task.dialog != null) {
    		if (this.task.dialog.isShowing()) {
    			this.task.dialog.dismiss();
    		}
    	}
      File file = new File(this.task.filePath);
      file.delete();
    } catch (Exception e)
    {

    }
    // Runs even when the dismiss or delete throws, so the owner hears false each time.
    this.task.owner.onResult(false);
  }
}
