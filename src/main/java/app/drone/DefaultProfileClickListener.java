package app.drone;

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
     * cancelled before finish(). An embedded activity sets the result on its parent. -1 is
     * RESULT_OK.
     */
    @Override
    public final void onClick(View view)
    {
        Intent intent = new Intent();
        intent.addCategory("daltezo.ARDrone.DefaultProfile");
        preferences.animationDatabase.database.close();
        dialog.cancel();
        if (preferences.getParent() == null)
            preferences.setResult(-1, intent);
        else
            preferences.getParent().setResult(-1, intent);
        preferences.finish();
    }

    public DefaultProfileClickListener(Preferences preferences1, Dialog dialog1)
    {
        super();
        preferences = preferences1;
        dialog = dialog1;
    }
}
