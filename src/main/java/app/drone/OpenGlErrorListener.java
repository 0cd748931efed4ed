/*
 * Dialog button handler that clears the demo's menu-showing flag, dismisses the dialog and stops
 * the drone, in that order. An exception at any step silently skips the steps after it.
 */
package app.drone;

import android.content.DialogInterface;

import daltezo.ARDrone.ARDroneDemo;

public final class OpenGlErrorListener implements DialogInterface.OnClickListener {

    private ARDroneDemo demo;

    public OpenGlErrorListener(ARDroneDemo droneDemo) {
        this.demo = droneDemo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        try {
            ARDroneDemo.setMenuShowing(this.demo, Boolean.valueOf(false));
            dialog.dismiss();
            ARDroneDemo.stopDroneFor(this.demo);
        }
        catch (Exception e) {
            return;
        }
    }
}
