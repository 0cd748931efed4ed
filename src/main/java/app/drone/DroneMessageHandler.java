/*
 * Routes messages by their what code to actions on the demo activity or its map view, on the
 * thread of the handler's looper. Codes 1, 101, 102, 103, 107 and 108 log and call static demo
 * helpers; 2, 4, 104, 105 and 106 act only when the demo's mMapView is set; 5 toggles the map.
 * Unlisted codes do nothing, and an exception thrown by any case is logged instead of escaping the
 * looper.
 */
package app.drone;

import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import daltezo.ARDrone.Map;

/**
 * Custom handler for drone and UI callback messages
 *  
 */
public final class DroneMessageHandler extends Handler
{
    /**
     * Passed to the static demo helpers that take the instance as an argument.
     */
    private daltezo.ARDrone.ARDroneDemo demo;
    
    /*
     * do initial setup
     */
    public DroneMessageHandler(
            daltezo.ARDrone.ARDroneDemo parent)
    {
        this.demo = parent;
    }

    /*
     * handle the message
     */
    @Override
    public final void handleMessage(final Message msg)
    {
        try
        {
            switch (msg.what)
            {
                case 1:
                    Log.d("ARDrone Flight", "Drone GPS status: " + msg.arg1);
                    break;
                case 101:
                    Log.d("ARDrone Flight", "Menu ARDrone requested from button ");
                    daltezo.ARDrone.ARDroneDemo.showSettingsMenu(demo);
                    break;
                case 102:
                    Log.d("ARDrone Flight", "Exit ARDrone requested from button ");
                    daltezo.ARDrone.ARDroneDemo.setMenuShowing(demo, false);
                    daltezo.ARDrone.ARDroneDemo.stopDroneFor(demo);
                    break;
                case 103:
                    Log.d("ARDrone Flight", "Profile Switch from profile number " + daltezo.ARDrone.ARDroneDemo.getCurrentProfile() + " requested from button ");
                    // Only a non-negative index is advanced; the next index wraps by modulo, so
                    // index 2 of 3 profiles becomes 0.
                    if (daltezo.ARDrone.ARDroneDemo.getCurrentProfile() >= 0)
                    {
                        daltezo.ARDrone.ARDroneDemo.setCurrentProfile((daltezo.ARDrone.ARDroneDemo.getCurrentProfile() + 1) % daltezo.ARDrone.ARDroneDemo.getNumProfiles());
                        Log.d("ARDrone Flight", "Profile Switch to profile number " + daltezo.ARDrone.ARDroneDemo.getCurrentProfile());
                        try
                        {
                            // The toast is best effort: an exception from building or showing it
                            // is swallowed, so the profile still loads.
                            Toast.makeText(daltezo.ARDrone.ARDroneDemo.getActivity(), String.format(daltezo.ARDrone.ARDroneDemo.getActivity().getString(daltezo.ARDrone.R.string.SwitchedProfile), daltezo.ARDrone.ARDroneDemo.getProfileNames().get(daltezo.ARDrone.ARDroneDemo.getCurrentProfile())), Toast.LENGTH_LONG).show();
                        }
                        catch (Exception e)
                        {
                        }
                        // Loads the newly selected profile, saves preferences, then reloads the
                        // drone so it runs with them.
                        daltezo.ARDrone.ARDroneDemo.loadProfileForIndex(demo, daltezo.ARDrone.ARDroneDemo.getCurrentProfile());
                        daltezo.ARDrone.ARDroneDemo.savePreferencesFor(demo);
                        daltezo.ARDrone.ARDroneDemo.reloadDrone(demo);
                    }
                    break;
                case 104:
                    if (daltezo.ARDrone.ARDroneDemo.mMapView != null)
                    {
                        // The call is static, yet it runs only when a map view exists.
                        Map.stopAutonomous();
                    }
                    break;
                case 4:
                    if (daltezo.ARDrone.ARDroneDemo.mMapView != null)
                    {
                        // arg1 is the heading; DroneMap refreshes its overlays only when heading /
                        // 1000 changes, e.g. 45999 to 46000.
                        daltezo.ARDrone.ARDroneDemo.mMapView.setDroneHeading(msg.arg1);
                    }
                    break;
                case 5:
                    daltezo.ARDrone.ARDroneDemo.toggleMapFor(demo);
                    break;
                case 2:
                    if (daltezo.ARDrone.ARDroneDemo.mMapView != null)
                    {
                        // obj must be a Location, or the cast throws and the outer catch logs it;
                        // true marks it as arriving through this handler.
                        daltezo.ARDrone.ARDroneDemo.mMapView.applyLocation((Location) msg.obj, true);
                    }
                    break;
                case 107:
                    Log.d("ARDrone Flight", "Launch billing requested");
                    daltezo.ARDrone.ARDroneDemo.launchBillingUpdate(demo);
                    break;
                case 105:
                    if (daltezo.ARDrone.ARDroneDemo.mMapView != null)
                    {
                        // arg1 is the index of the waypoint to remove.
                        daltezo.ARDrone.ARDroneDemo.mMapView.removeWaypoint(msg.arg1);
                    }
                    break;
                case 106:
                    if (daltezo.ARDrone.ARDroneDemo.mMapView != null)
                    {
                        daltezo.ARDrone.ARDroneDemo.mMapView.updateEstimatedPosition(msg.arg1, msg.arg2);
                    }
                    break;
                case 108:
                    Log.d("ARDrone Flight", "FTP Progress requested " + msg.arg1);
                    // arg1 is the progress value to show.
                    daltezo.ARDrone.ARDroneDemo.showFtpProgress(msg.arg1);
                    break;                    
            }
        }
        catch (Exception e)
        {
            Log.e("ARDrone Flight", "Callback Handler error ", e);
        }
    }
}
