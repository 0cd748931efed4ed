/*
 * Click handler that opens the editor to create a new animation for the current profile, then
 * dismisses the dialog.
 */
package app.drone;

import android.app.Dialog;
import android.view.View;

import daltezo.ARDrone.Preferences;

public final class ProfileSelectClickListener implements View.OnClickListener
{
  private Dialog dialog;
  private Preferences preferences;

  public ProfileSelectClickListener(Preferences preferences, Dialog dialog) {
      super();
      this.preferences = preferences;
      this.dialog = dialog;
  }

  /**
   * 
   * {@inheritDoc}
 * @see android.view.View.OnClickListener#onClick(android.view.View)
 */
@Override
   public final void onClick( View view )
   {				  
	  AnimationRecord item = new AnimationRecord();
	  item.profileId = Preferences.getProfileId(preferences);
			  
	  // true selects insert mode; the blank record carries only the profile id, so its id is set
	  // when it is saved.
	  this.preferences.editAnimation(view.getContext(), true, item);

	  dialog.dismiss();
	    
   }

}
