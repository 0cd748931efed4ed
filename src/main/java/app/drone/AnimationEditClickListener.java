/*
 * Click handler that opens the editor for the animation selected in the list dialog, then closes
 * the dialog.
 */
package app.drone;

import android.app.Dialog;
import android.view.View;

import java.util.List;

import daltezo.ARDrone.Preferences;

public final class AnimationEditClickListener implements View.OnClickListener
{
  private Dialog dialog;
  private Preferences preferences;

	public AnimationEditClickListener(Preferences preferences, Dialog dialog) { super(); this.preferences = preferences; this.dialog = dialog; }

  /**
   * 
   * {@inheritDoc}
 * @see android.view.View.OnClickListener#onClick(android.view.View)
 */
@Override
   public final void onClick( View view )
   {				  
	  // Loads the current profile's animations in id order, so the stored selected index maps to
	  // the same entry.
	  List<AnimationRecord>animations = this.preferences.animationDatabase.listAnimations(Preferences.getProfileId(preferences));
	  
	  if (animations.size() > 0) {
		  // The index must fall inside the list, e.g. index 3 with 3 animations does nothing and
		  // the dialog stays open.
		  if (Preferences.getSelectedAnimation(preferences) < animations.size()) {
	          AnimationRecord record = animations.get(Preferences.getSelectedAnimation(preferences));

	          this.preferences.editAnimation(view.getContext(), false, record);

	          dialog.dismiss();
		  }
	  }

   }

}
