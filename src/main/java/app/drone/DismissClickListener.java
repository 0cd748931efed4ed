/*
 * Closes the dialog whose button was clicked.
 */
package app.drone;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	
	private LowMemoryDialog lowMem;

    DismissClickListener(LowMemoryDialog lowMemoryDialog) {
        this.lowMem = lowMemoryDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A failure while dismissing is ignored, leaving the dialog as it was.
        try {
          dialog.dismiss();
        } catch(Exception ex) { }
    }
}
