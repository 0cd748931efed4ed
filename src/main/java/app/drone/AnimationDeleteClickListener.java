/*
 * Asks for confirmation before deleting the animation currently selected in Preferences. On a
 * click it lists the current profile's animations and picks the entry at the selected index. It
 * then shows a dialog whose message names that animation. OK hands this listener, the record and
 * the view's context to AnimationDeleteConfirmListener, and Cancel goes to
 * AnimationDeleteCancelListener.
 */
package app.drone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import java.util.List;

import daltezo.ARDrone.Preferences;
import daltezo.ARDrone.R;

public final class AnimationDeleteClickListener implements View.OnClickListener
{
    final Preferences preferences;
    final Dialog dialog;

    public AnimationDeleteClickListener(Preferences preferences, Dialog dialog)
    {
        this.preferences = preferences;
        this.dialog = dialog;
    }

    public final void onClick(View v)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
        final Context context = v.getContext();

        List animations = this.preferences.animationDatabase.listAnimations(Preferences.getProfileId(this.preferences));
        // If the profile has no animations, the click does nothing and no dialog appears.
        if (animations.isEmpty())
            return;

        // This requires the selected-animation index to lie within the profile's list.
        final AnimationRecord record = (AnimationRecord)animations.get(Preferences.getSelectedAnimation(this.preferences));
        builder.setTitle(this.preferences.getString(R.string.AnimationsDelete));
        // The confirm string is a format pattern, and its placeholder receives the record's name.
        builder.setMessage(String.format(this.preferences.getString(R.string.AnimationsDeleteConfirm), record.name));
        builder.setPositiveButton(android.R.string.ok, new AnimationDeleteConfirmListener(this, record, context));
        builder.setNegativeButton(android.R.string.cancel, new AnimationDeleteCancelListener(this));
        builder.show();
    }
}
