/*
 * Runnable that asks a folder browser to load the directory in an entry's source; any exception
 * from that load is logged rather than escaping run.
 */
package app.drone;

import android.util.Log;
import android.widget.AdapterView;

final class FolderClickRunnable implements Runnable {
    private FolderBrowser browser;
    private Entity entry;
    private AdapterView view;

    FolderClickRunnable(FolderBrowser browser, Entity entry, AdapterView view) {
        this.browser = browser;
        this.entry = entry;
        this.view = view;
    }

    @Override
    public final void run() {
        try {
            this.browser.getDir(this.entry.source);
        } catch (Exception e) {
            Log.e("Folder Browser", "onItemClick getDir exception");
        }
    }
}
