package app.drone;

import android.util.Log;
import android.widget.AdapterView;

final class FolderClickRunnable implements Runnable {
    private FolderBrowser browser;
    private Entity entry;
    private AdapterView view;

    FolderClickRunnable(FolderBrowser obj, Entity loader, AdapterView builder) {
        this.browser = obj;
        this.entry = loader;
        this.view = builder;
    }

    @Override
    public final void run() {
        // Exceptions from getDir are logged and swallowed so this runnable never throws on its
        // thread.
        try {
            this.browser.getDir(this.entry.source);
        } catch (Exception e) {
            Log.e("Folder Browser", "onItemClick getDir exception");
        }
    }
}
