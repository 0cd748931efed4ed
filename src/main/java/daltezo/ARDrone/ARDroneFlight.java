/*
 * Hosts the drone flight screen and hands almost all work to one ARDroneDemo instance, keeping
 * lifecycle, menu, back-key, activity-result and gamepad events in step with it. onCreate sets the
 * device flags, builds the demo, loads the native library, prepares storage folders, probes GPS
 * and compass, reads the slave and offline modes, and then either starts the drone or first runs a
 * text-to-speech data check whose result starts it later. The pause, stop, restart and destroy
 * callbacks use the demo's flags (nativePaused, menuShowing, offlineMode, restartRequired) to
 * choose between pausing, restarting or stopping. Much of the shared state is static on
 * ARDroneDemo and ARDroneSurface, so this activity and those classes read and write the same
 * fields.
 */
package daltezo.ARDrone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.util.List;
import java.util.Locale;

import app.drone.DemoController;
import app.drone.DeviceFlags;
import app.drone.FlightActivityBase;
import app.drone.RestartClickListener;

/**
 * This class is used to launch the main flight activity.
 *
 */
public class ARDroneFlight extends FlightActivityBase {

	/**
	 * Created at the start of onCreate, so every other callback here expects it to be non-null.
	 */
	private ARDroneDemo demo;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {

		// Call all the specific flags required 
		// for the main AR.Drone controller
		DeviceFlags.embeddedMode = false;
		// The flags are set before the demo is built and before super.onCreate, so any code that
		// reads them during start-up already sees controller mode.
		DeviceFlags.hostedMode = false;
		DeviceFlags.viewerMode = false;
		DeviceFlags.controllerMode = true;

		demo = new ARDroneDemo( this );

		// Follow as per lifecycle super implementation:-
		super.onCreate( savedInstanceState );
		demo.display = ((WindowManager)ARDroneDemo.mActivity.getSystemService( Context.WINDOW_SERVICE)).getDefaultDisplay();
		// An inner-class instance tied to this demo, so the sensor listener reaches the demo's
		// state; onPause unregisters it together with the demo itself.
		demo.sensorListener = demo.new SensorHandler();
 
		Log.d( "ARDrone Flight","onCreate " );
		demo.videoRefreshTask = new DemoController( demo);
		try {
			boolean sExtended = false;
			if (!sExtended) { 
				System.loadLibrary( "ardrone" );	
				}
		}
		catch (Exception e) {
			Log.e( "ARDrone Flight","Native loadLiibrary failed", e);
		}
 
		try {
			ARDroneDemo.neonSupported();
			ARDroneDemo.nativeGoPro( false );
			// Everything from the native calls down to the offline-mode read sits in one try, so a
			// failure at any step skips the steps after it, logs the error, and lets onCreate
			// carry on.
			demo.wifiManager = (WifiManager)ARDroneDemo.mActivity.getSystemService( demo.wifiServiceName );
			
			// Check if required directories exist - create them if not
			String dir = Environment.getExternalStorageDirectory().getPath() + "/ARDroneFlight/";
			// Subfolders are made only when the root folder is missing. mkdirs on firmware also
			// creates the root, which is why the later plain mkdir calls for map, logs, video and
			// backup can succeed.
			if ( ! new File( dir ).exists() ) {
				dir = Environment.getExternalStorageDirectory().getPath() + "/ARDroneFlight/" + "firmware";
				(new File( dir )).mkdirs();    
		
				dir = Environment.getExternalStorageDirectory().getPath() + "/ARDroneFlight/" + "map";
				(new File( dir )).mkdir();
		
				dir = Environment.getExternalStorageDirectory().getPath() + "/ARDroneFlight/" + "logs";
				(new File( dir )).mkdir();
				
				dir = Environment.getExternalStorageDirectory().getPath() + "/ARDroneFlight/" + "video";
				(new File( dir )).mkdir();
				
				dir = Environment.getExternalStorageDirectory().getPath() + "/ARDroneFlight/" + "backup";
				(new File( dir )).mkdir();
			}

			// Check if device supports GPS (and COMPASS if required API)
			if ( ARDroneDemo.sdkVersion >= Build.VERSION_CODES.FROYO ) {
				// On FROYO and later both features come from the package manager. Older releases
				// only look for a GPS location provider, so hasCompass is not set by this method
				// there.
				ARDroneDemo.hasGps = ARDroneDemo.mActivity.getPackageManager().hasSystemFeature( PackageManager.FEATURE_LOCATION_GPS );
				ARDroneDemo.hasCompass = ARDroneDemo.mActivity.getPackageManager().hasSystemFeature( PackageManager.FEATURE_SENSOR_COMPASS );
			}
			else {
				LocationManager locationManager = (LocationManager) ARDroneDemo.mActivity.getSystemService( Context.LOCATION_SERVICE );
				List<String> supportedProviders = locationManager.getAllProviders();
				if ( supportedProviders.contains( LocationManager.GPS_PROVIDER ) ) {  
					ARDroneDemo.hasGps = true;
				}
			}
			// A device without GPS still counts as having it when the "flightrecorderdetected"
			// preference is true.
			if ( ! ARDroneDemo.hasGps ) 
				ARDroneDemo.hasGps = PreferenceManager.getDefaultSharedPreferences( ARDroneDemo.mActivity.getBaseContext() ).getBoolean( "flightrecorderdetected", false );
			
			// Check if launched from CoPilot apk (slave mode)
			demo.slaveMode = ARDroneDemo.mActivity.getIntent().getBooleanExtra( "daltezo.ARDrone.CoPilotMode", false );
			// The surface class gets the same CoPilot flag as a static, so its control code
			// follows the slave mode chosen by the launching intent.
			ARDroneSurface.coPilotControl = demo.slaveMode;
			Log.d( "ARDrone Flight","CoPilot mode = " + demo.slaveMode );
			demo.offlineMode = PreferenceManager.getDefaultSharedPreferences( ARDroneDemo.mActivity.getBaseContext() ).getBoolean( "offlinemode", false );
			Log.d( "ARDrone Flight","Offline mode = " + demo.offlineMode );
			
		} catch ( Exception e ) {
			Log.e( "ARDrone Flight", "Exception starting ARDrone", e );
		}
	
		demo.sensorManager = (SensorManager) ARDroneDemo.mActivity.getSystemService( Context.SENSOR_SERVICE );

		//prevent screen sleep
		ARDroneDemo.mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		demo.newProfileDialogRef = false;
		// When a TTS check is needed, startDrone is not called here; onActivityResult calls it on
		// request code 4627, passing true just as the direct call does.
		if ( ARDroneDemo.ttsCheckNeeded ) {
			Intent checkIntent = new Intent();
			checkIntent.setAction( TextToSpeech.Engine.ACTION_CHECK_TTS_DATA );
			ARDroneDemo.mActivity.startActivityForResult( checkIntent, 4627 );
		} else
			demo.startDrone( true );
	}
	
	@Override
    protected void onPause() {
		Log.d( "ARDrone","ARDrone onPause " );
        super.onPause();
		Log.d( "ARDrone Flight","pausing" );
		// Both sensor listeners are removed so no sensor callbacks reach the demo while it is
		// paused; onResume hands control back to demo.resume.
		demo.sensorManager.unregisterListener( demo );
		demo.sensorManager.unregisterListener( demo.sensorListener );
		if ( demo.glSurfaceView != null ) {
			demo.glSurfaceView.onPause();
			demo.paused = true;
		}
		// nativePaused keeps nativePause from being called twice when onPause runs again before
		// the native side is resumed.
		if ( ! demo.nativePaused ) {
			Log.d( "ARDrone Flight","native pausing" );
			demo.nativePaused = true;
			ARDroneDemo.nativePause();
			Log.d( "ARDrone Flight","native paused" );
		}
		try {
			// dismiss may throw if the dialog's window is already gone, so the reference is
			// cleared in both paths to stop a later onPause from touching it again.
			if ( ARDroneDemo.activeDialog != null && ARDroneDemo.activeDialog.isShowing() ) {
				ARDroneDemo.activeDialog.dismiss();
				ARDroneDemo.activeDialog = null;
			}
		} catch ( Exception e ) {
			ARDroneDemo.activeDialog = null;
		}
		if ( ARDroneDemo.mMapView != null )
			ARDroneDemo.mMapView.setActive( false );
		Log.d( "ARDrone","ARDrone Pausing " );
    }
	
	@Override
	protected void onResume() {
		Log.d( "ARDrone","ARDrone onResume " );
		super.onResume();
		demo.resume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		demo.unbindLink();
		// Leaving while online with no menu open, as with the Home button, goes through
		// restartOrOffline; offline mode or an open menu just stops the drone.
		if ( ! demo.offlineMode && ! demo.menuShowing ) {
			Log.d( "ARDrone Flight","ARDrone Home button restart " );
			demo.restartOrOffline( true, false );
		}
		else {
			Log.d( "ARDrone Flight","ARDrone normal onStop " );
			demo.stopDrone( false );
		}
	}
 
	@Override
	protected void onRestart() {
		super.onRestart();
		// Native code is started again only when it is not running and no settings menu is open,
		// because with a menu open the back-key handler resumes through demo.resume.
		if ( ! demo.nativeStarted && ! demo.menuShowing )
			demo.startDrone( false );
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d( "ARDrone Flight","ARDrone onDestroy " );
		if ( ARDroneDemo.wifiReceiver != null ) {
			try {
				ARDroneDemo.mActivity.unregisterReceiver( ARDroneDemo.wifiReceiver );
			} catch ( Exception e ) {
				Log.e( "ARDrone Flight","onDestroy unregister wifi receiver failed" );
			}
			// Cleared even when unregistering fails, so a later onDestroy does not try to
			// unregister it again.
			ARDroneDemo.wifiReceiver = null;
		}
		// When a restore has asked for a restart, the drone is left running here and the restart
		// dialog's listener handles the exit.
		if ( ! demo.restartRequired ) {
			Log.d( "ARDrone Flight","ARDrone onDestroy - exit " );
			demo.menuShowing = false;
			demo.stopDrone( false );
		}
		else
			Log.d( "ARDrone Flight","ARDrone onDestroy - restart required, so no exit " );
	}
	
    @Override
    public boolean onPrepareOptionsMenu( Menu menu ) {
    	// The menu is rebuilt each time it opens, so it follows the current mode; in slave mode it
    	// stays empty.
    	menu.clear();
    	if ( ! demo.slaveMode ) {
    		if ( demo.offlineMode ) {
    			menu.add( 0, R.id.DroneSettings, 0, R.string.OfflineMenu );
    			menu.add( 0, R.id.ManageProfiles, 0, R.string.ManageProfilesMenu );
    			menu.add( 0, R.id.ShowLocation, 0, R.string.MapMenu );
    			menu.add( 0, R.id.Licenses, 0, R.string.LicenseRefresh );
    		}
    		else {
    			// The settings entry shows the offline label until the drone configuration has
    			// been received; flat trim is offered only when online.
    			if ( ARDroneDemo.mGotDroneConfig )
    				menu.add( 0, R.id.DroneSettings, 0, R.string.SettingsMenu );
    			else
    				menu.add( 0, R.id.DroneSettings, 0, R.string.OfflineMenu );
    			menu.add( 0, R.id.SetFlatTrim, 0, R.string.SetFlatTrimMenu );
    			menu.add( 0, R.id.ManageProfiles, 0, R.string.ManageProfilesMenu );
    			menu.add( 0, R.id.ShowLocation, 0, R.string.MapMenu );
    			menu.add( 0, R.id.Licenses, 0, R.string.LicenseRefresh );
    		}
    	}
		return( super.onPrepareOptionsMenu( menu ) );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        return demo.onOptionsItemSelected(item);
    }
 
	@Override
	public void onBackPressed() {
		if ( demo.menuShowing ) {
			demo.menuShowing = false;
			// Closing an open settings menu with back saves preferences only if something changed,
			// then resumes flight.
			if ( demo.saveNeeded ) {
				demo.saveNeeded = false;
				demo.savePreferences();
			}
			demo.resume();
		}
		else if ( ( ARDroneDemo.keyFlags & 1 ) == 0 ) { 
			long now = SystemClock.uptimeMillis();
			if ( (now - ARDroneDemo.lastTouchTime) < 3000 ) {
				Log.d( "ARDrone Flight","ARDrone onBack exiting " );
				demo.stopDrone( false );
			}
			else {
				try {
					Toast.makeText( ARDroneDemo.mActivity, ARDroneDemo.mActivity.getString(R.string.PressAgain), Toast.LENGTH_LONG).show();
				} catch (Exception e) {}
			}
			// Updated on every press, so a third press waits a fresh 3000 ms after the second one.
			ARDroneDemo.lastTouchTime = now;
		}
	}

	@Override
	public void onNewIntent( Intent intent ) {
		Log.d( "ARDrone","onNewIntent" );
		super.onNewIntent( intent );
		Log.d( "ARDrone Flight","onNewIntent" );
		// Categories are checked in order, so one intent can save, reset and discard in turn; the
		// discard step reloads the stored profile over anything saved just before.
		if ( intent.hasCategory( "daltezo.ARDrone.SaveProfile" ) ) {
			Log.d( "ARDrone Flight","Preferences requested SaveProfile " );
			demo.readPreferences();
			demo.saveProfile( ARDroneDemo.currentProfile );
		}
		if ( intent.hasCategory( "daltezo.ARDrone.DefaultProfile" ) ) {
			Log.d( "ARDrone Flight","Preferences requested DefaultProfile " );
			// resetToDefaults chooses between loading profile -1 and applying built-in defaults;
			// it is cleared afterwards whether or not this category was present.
			if ( ! demo.resetToDefaults )
				demo.loadProfile( -1 );
			else
				demo.applyDefaults();
			demo.saveProfile( ARDroneDemo.currentProfile );
			demo.savePreferences();
		}
		demo.resetToDefaults = false;
		if ( intent.hasCategory( "daltezo.ARDrone.DiscardProfile" ) ) {
			Log.d( "ARDrone Flight","Preferences requested DiscardProfile " );
			demo.loadProfile( ARDroneDemo.currentProfile );
			demo.savePreferences();
		}
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		try {
			Log.d( "ARDrone Flight","onActivityResult: " + requestCode + " result: " + resultCode );
			// Text to speech data check
			if ( requestCode == 4626 || requestCode == 4627 ) {
				if ( resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS ) {
					demo.tts = new TextToSpeech( ARDroneDemo.mActivity, demo );
				}
				else {
					Log.d( "ARDrone Flight","TTS - More checks needed for language: " + Locale.getDefault().getDisplayName() );
					demo.tts = new TextToSpeech( ARDroneDemo.mActivity, demo );
				}
				demo.startDrone( requestCode == 4627 );
				return;
			}
			// Results with no data are ignored; the profile categories below are handled as in
			// onNewIntent.
			if ( data != null ) {
				if ( data.hasCategory( "daltezo.ARDrone.SaveProfile" ) ) {
					Log.d( "ARDrone Flight","Preferences requested SaveProfile " );
					demo.readPreferences();
					demo.saveProfile( ARDroneDemo.currentProfile );
				}
				if ( data.hasCategory( "daltezo.ARDrone.DefaultProfile" ) ) {
					Log.d( "ARDrone Flight","Preferences requested DefaultProfile " );
					if ( ! demo.resetToDefaults )
						demo.loadProfile( -1 );
					else
						demo.applyDefaults();
					demo.saveProfile( ARDroneDemo.currentProfile );
					demo.savePreferences();
				}
				demo.resetToDefaults = false;
				if ( data.hasCategory( "daltezo.ARDrone.DiscardProfile" ) ) {
					Log.d( "ARDrone Flight","Preferences requested DiscardProfile " );
					demo.loadProfile( ARDroneDemo.currentProfile );
					demo.savePreferences();
				}
				if ( demo.menuShowing ) {
					Log.d( "ARDrone Flight","ARDrone restart required " );
					// Any result that arrives while the settings menu is open marks a restart as
					// needed, which makes onDestroy skip its stop.
					demo.restartRequired = true;
				}
				if ( data.hasCategory( "daltezo.ARDrone.RestartRequired" ) ) {
					Log.d( "ARDrone Flight","ARDrone restart after Restore " );
					demo.readPreferences();
					demo.loadProfile( ARDroneDemo.currentProfile );
					demo.restartRequired = true;
					// The dialog cannot be cancelled, so the user must press OK and let
					// RestartClickListener handle the exit after a restore.
					AlertDialog.Builder builder = new AlertDialog.Builder( ARDroneDemo.mActivity );
					builder.setMessage( ARDroneDemo.mActivity.getString( R.string.ExitAppAfterRestore ) )
							.setCancelable( false )
							.setPositiveButton( ARDroneDemo.mActivity.getString( R.string.OK ), new RestartClickListener( demo ) );
					builder.show();
				}
				if ( data.hasCategory( "daltezo.ARDrone.EphemerisUpdate" ) ) {
					Log.d( "ARDrone Flight","EphemerisUpdate requested " );
					ARDroneDemo.ephemerisUpdate = true;
				}
			}
		} catch ( Exception e ) {
			Log.e( "ARDrone Flight","onActivityResult failed " );
		}
	}
	
	@Override
	@SuppressLint("NewApi")
	public boolean dispatchKeyEvent( KeyEvent event ) {
		// The gamepad mapping gets the first chance at every key; only keys it does not consume
		// reach the normal dispatch.
		if ( ARDroneDemo.dispatchGamepadKey( event ) )
			return true;
		return super.dispatchKeyEvent( event );
	}

	@SuppressLint("NewApi")
	@Override
	public boolean dispatchGenericMotionEvent( MotionEvent event ) {
		boolean handled = false;
		int[] axes;
		
		// Only joystick moves on GINGERBREAD or later are handled, and only while the demo is not
		// paused; anything else goes to the default dispatch.
		if ( ( ARDroneDemo.sdkVersion >= Build.VERSION_CODES.GINGERBREAD ) && ( ( event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK ) != 0 ) && ( event.getAction() == MotionEvent.ACTION_MOVE ) && ! demo.paused ) {
			ARDroneSurface hud;
			
			hud = ARDroneDemo.mDS;
			axes = ARDroneDemo.gamepadAxes;
			float leftX = 0, leftY = 0, rightX = 0, rightY = 0;
			float cyclicX = 0, cyclicY = 0, collectiveX = 0, collectiveY = 0;
			boolean cyclicMoved = false;
			// An entry of -1 in gamepadAxes means no custom mapping, so the default axes are used.
			// Note the swap: vertical stick motion, negated, becomes X, and horizontal motion
			// becomes Y.
			if ( ! hud.keyInputEnabled || axes[2] == -1 || axes[3] == -1 ) {
				leftX = -event.getAxisValue( MotionEvent.AXIS_Y );
				leftY = event.getAxisValue( MotionEvent.AXIS_X );
			}
			else {
				leftX = -event.getAxisValue( axes[2] );
				leftY = event.getAxisValue( axes[3] );
			}
			// Left stick drives the cyclic unless left handed
			if ( ! hud.leftHanded ) {
				cyclicX = leftX;
				cyclicY = leftY;
			}
			else {
				collectiveX = leftX;
				collectiveY = leftY;
			}
			
			// Get the right stick
			if ( ! hud.keyInputEnabled || axes[1] == -1 || axes[0] == -1 ) {
				rightX = -event.getAxisValue( MotionEvent.AXIS_RZ );
				rightY = event.getAxisValue( MotionEvent.AXIS_Z );
			}
			else {
				rightX = -event.getAxisValue( axes[1] );
				rightY = event.getAxisValue( axes[0] );
			}
			if ( ! hud.leftHanded ) {
				collectiveX = rightX;
				collectiveY = rightY;
			}
			else {
				cyclicX = rightX;
				cyclicY = rightY;
			}
			
			// drone control first
			cyclicX = ARDroneSurface.sensorDeadZone( cyclicX, hud.cyclicSensitivity / 100, ARDroneSurface.cyclicDeadZone / 100 );
			cyclicY = ARDroneSurface.sensorDeadZone( cyclicY, hud.cyclicSensitivity / 100, ARDroneSurface.cyclicDeadZone / 100 );
		        
			hud.sendCyclic( 1, cyclicX, cyclicY );
			if ( ( cyclicX != 0 ) || ( cyclicY != 0 ) )
				cyclicMoved = true;

			collectiveX = ARDroneSurface.sensorDeadZone( collectiveX, hud.collectiveSensitivity / 100, ARDroneSurface.collectiveDeadZone / 100 );
			collectiveY = ARDroneSurface.sensorDeadZone( collectiveY, hud.yawSensitivity / 100, ARDroneSurface.yawDeadZone / 100 );
			hud.updateCollectiveThumb( collectiveX, collectiveY );

			// Then co-pilot control
			hud.sendCoPilotCollective( collectiveX, collectiveY );
			ARDroneSurface.nativeCollectiveJoystickEvent( 1, collectiveX, collectiveY );			
			
			if ( ( cyclicX != 0 ) || ( cyclicY != 0 ) || ( collectiveX != 0 ) || ( collectiveY != 0 ) ) {
				// The first non-zero sample after rest calls onControlStart with true and later
				// ones with false; when every value returns to zero, onControlEnd runs once and
				// hoverStarted is reset.
				if ( ! hud.hoverStarted ) {
					hud.hoverStarted = true;
					hud.onControlStart( cyclicMoved, true );
				}
				else {
					hud.onControlStart( cyclicMoved, false );
				}
				handled = true;
			}
			else {
				if ( hud.hoverStarted ) {
					hud.hoverStarted = false;
					hud.onControlEnd( true );
				}
			}
		}
		// A sample with all values zero is not counted as handled, so the base dispatch still
		// receives it.
		return handled ? true : super.dispatchGenericMotionEvent( event );
	}

}
