package app.drone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import daltezo.ARDrone.Preferences;

public final class DefaultProfileClickListener implements android.view.View.OnClickListener
{
    private Preferences preferences;
    private Dialog dialog;

    /**
     * Hands back a result whose category is DefaultProfile. The database is closed and the dialog
     * cancelled before finish(). An embedded activity sets the result on its parent.
     */
    @Override
    public final void onClick(View view)
    {
        Intent intent = new Intent();
        intent.addCategory("daltezo.ARDrone.DefaultProfile");
        preferences.animationDatabase.database.close();
        dialog.cancel();
        if (preferences.getParent() == null)
            preferences.setResult(Activity.RESULT_OK, intent);
        else
            preferences.getParent().setResult(Activity.RESULT_OK, intent);
        preferences.finish();
    }

    public DefaultProfileClickListener(Preferences preferences, Dialog dialog)
    {
        super();
        this.preferences = preferences;
        this.dialog = dialog;
    }
}
