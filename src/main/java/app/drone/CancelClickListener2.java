package app.drone;

import android.content.DialogInterface;

/**
 * DialogInterface.OnClickListener that cancels the folder browser's task and dismisses the Dialog.
 */
final class CancelClickListener2 implements DialogInterface.OnClickListener {
    /**
     * The containing object.
     */
    private FolderBrowser.LoadTaskHolder owner;

    CancelClickListener2(FolderBrowser.LoadTaskHolder dataRow) {
        this.owner = dataRow;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Any failure here, including a missing task, is ignored so that dismiss below always
        // runs.
        try {
            this.owner.folderBrowser.loadTask.cancel(true);
        } catch (Exception e) {
            // Ignore
        }
        dialogInterface.dismiss();
    }
}
