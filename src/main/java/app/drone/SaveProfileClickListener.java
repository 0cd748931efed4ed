package app.drone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import daltezo.ARDrone.Preferences;

public final class SaveProfileClickListener implements android.view.View.OnClickListener
{
    private Preferences preferences;
    private Dialog dialog;

    /**
     * Hands back a result whose category is SaveProfile. The database is closed and the dialog
     * cancelled before finish(). An embedded activity sets the result on its parent.
     */
    @Override
    public final void onClick(View view) {
        Intent intent = new Intent();
        intent.addCategory("daltezo.ARDrone.SaveProfile");
        preferences.animationDatabase.database.close();
        dialog.cancel();
        if (preferences.getParent() == null) {
            preferences.setResult(Activity.RESULT_OK, intent);
        } else {
            preferences.getParent().setResult(Activity.RESULT_OK, intent);
        }
        preferences.finish();
    }

    public SaveProfileClickListener(Preferences preferences, Dialog dialog)
    {
        this.preferences = preferences;
        this.dialog = dialog;
    }
}
