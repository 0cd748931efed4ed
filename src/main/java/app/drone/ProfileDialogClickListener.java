/*
 * Click handler for the profile dialog. It closes the dialog and switches to the template profile.
 * Unless settings are to be skipped, it also marks settings pending and the profile changed, shows
 * a toast naming the profile and opens the preferences screen.
 */
package app.drone;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import daltezo.ARDrone.ARDroneDemo;
import daltezo.ARDrone.R;

public final class ProfileDialogClickListener implements View.OnClickListener
{
  private ARDroneDemo demo;
  private Dialog dialog;
  
  public ProfileDialogClickListener(ARDroneDemo demo, Dialog dialog) {
    super();
    this.demo = demo;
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
      dialog.cancel();
      ARDroneDemo.onProfileDialogClosed(demo);

      ARDroneDemo.setProfile(demo, ARDroneDemo.getTemplateProfile());
      
      if (!ARDroneDemo.shouldSkipSettings(demo)) {
        ARDroneDemo.setSettingsPending(demo, true);
        ARDroneDemo.setProfileChanged(demo, true);

        try {
            // A toast failure is ignored, so the settings screen still opens.
            Toast.makeText(ARDroneDemo.getInstance(), String.format(ARDroneDemo.getInstance().getString(R.string.CurrentProfile), ARDroneDemo.getInstance().getString(R.string.ProfileTemplate)), Toast.LENGTH_LONG).show();
        } catch (Exception er) {
        }


        // Launch settings Activity
        Intent i = new Intent( "droneapps.ARDrone.Preferences" );
        // Uses request code 0; the result comes back to the demo activity's onActivityResult.
        ARDroneDemo.getInstance().startActivityForResult( i, 0 );
      }
    }
  
}
