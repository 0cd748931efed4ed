package app.drone;

import android.content.DialogInterface;

/**
 * DialogInterface.OnClickListener that cancels the folder browser's task and dismisses the Dialog.
 */
final class FolderLoadCancelListener implements DialogInterface.OnClickListener {
    /**
     * The containing object.
     */
    private FolderBrowser.LoadTaskHolder owner;

    FolderLoadCancelListener(FolderBrowser.LoadTaskHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any failure here, including a missing task, is ignored so that dismiss below always
        // runs.
        try {
            // Cancels the browser's current task, which may be a newer one than owner.
            this.owner.folderBrowser.loadTask.cancel(true);
        } catch (Exception e) {
            // Ignore
        }
        // Dismissed here even if the cancel failed, so the dialog never stays on screen.
        dialog.dismiss();
    }
}
