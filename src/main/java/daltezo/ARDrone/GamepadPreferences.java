/*
 * Lets the user bind gamepad buttons and joystick axes to drone controls on a preferences screen,
 * storing each binding as an int (key code or axis id, -1 for none) under the preference's own key
 * in the default shared preferences. showButtonDialog or showAxisDialog arms a capture by setting
 * a static flag and mappingPrefId. The next gamepad key release, or the next joystick axis pushed
 * to 0.9 or more, is then saved and shown as that preference's summary. The capture state lives in
 * static fields, so every instance of the screen shares it. Back cancels a pending capture before
 * it leaves the screen.
 */
package daltezo.ARDrone;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.drone.CameraToggleClickListener;
import app.drone.ChaffClickListener;
import app.drone.ClimbAxisClickListener;
import app.drone.CameraPrefClickListener;
import app.drone.EmergencyResetListener;
import app.drone.FireMissileClickListener;
import app.drone.GamepadPreferenceClickListener;
import app.drone.PitchAxisClickListener;
import app.drone.PlayAnimationPreferenceClickListener;
import app.drone.RecordClickListener;
import app.drone.RollAxisClickListener;
import app.drone.SwitchProfileClickListener;
import app.drone.TakeoffLandClickListener;
import app.drone.YawAxisListener;

public class GamepadPreferences extends PreferenceActivity {
	
	/**
	 * Joystick axis ids of the last registered device, parallel to axesVal; registerInputDevice
	 * replaces the initial size of 6 with the device's joystick axis count.
	 */
	private static int[] axesIndex = new int[6];
	/**
	 * Last seen value for each axis in axesIndex, so only axes whose value changed are tested
	 * against the capture threshold.
	 */
	private static float[] axesVal = new float[6];
	/**
	 * Id of the device the axis arrays were built for; the initial -1 makes the first event with a
	 * device rebuild them.
	 */
	private static int keyDeviceId = -1;
	private static int mappedKey = -1;
	private static int mappedAxis = -1;
	private static Boolean buttonDialogShowing = false;
	private static Boolean axisDialogShowing = false;
	/**
	 * String resource id of the preference being captured; its string is both the Preference key
	 * and the shared-preferences key.
	 */
	private static int mappingPrefId = -1;
	/**
	 * Gamepad helpers such as keyCodeToString, isGamepadButton and axisToString need API 12
	 * (HONEYCOMB_MR1), so each use checks this.
	 */
	private static int version = Build.VERSION.SDK_INT;
	/**
	 * Used only in log lines.
	 */
	private String deviceName = "";
	
	/**
	 * Arms button capture for prefId after cancelling any other pending capture, so at most one
	 * capture flag is ever true. The summary becomes the ButtonSummary prompt filled with the
	 * prefLabel string.
	 */
	public static void showButtonDialog (GamepadPreferences prefs, final int prefId, final int prefLabel) {
		prefs.clearActiveMapping();
		android.util.Log.d("ARDrone Prefs", "showButtonDialog");
		mappingPrefId = prefId;
		buttonDialogShowing = true;
		
		prefs.findPreference(prefs.getString(prefId)).setSummary(String.format(prefs.getString(R.string.ButtonSummary),prefs.getString(prefLabel)));
		
		final SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(prefs.getBaseContext()).edit();
		// Writes -1 at once, so the old binding is gone even if the capture is later cancelled
		// with Back.
		prefEditor.putInt(prefs.getString(mappingPrefId), -1);
		prefEditor.commit();
	}
	
	/**
	 * Same flow as showButtonDialog, but it arms axis capture and uses the AxisSummary prompt.
	 */
	public static void showAxisDialog(GamepadPreferences prefs, final int prefId, final int prefLabel) {
		prefs.clearActiveMapping();
		android.util.Log.d("ARDrone Prefs", "showAxisDialog");
		mappingPrefId = prefId;
		axisDialogShowing = true;
		
		prefs.findPreference(prefs.getString(prefId)).setSummary(String.format(prefs.getString(R.string.AxisSummary),prefs.getString(prefLabel)));
		
		final SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(prefs.getBaseContext()).edit();
		prefEditor.putInt(prefs.getString(mappingPrefId), -1);
		prefEditor.commit();
	}
	
    @SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	android.util.Log.d("ARDrone Prefs", "Gamepad Preferences onCreate");
    	addPreferencesFromResource(R.xml.gamepad_preferences);
    	
    	// Each block below reads the stored int for one preference. -1 shows NotMapped. Below API
    	// 12 a mapped value keeps the summary from the XML, because the name lookup is
    	// unavailable. Each block then attaches that preference's click listener with this
    	// activity.
    	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    	
    	Preference pref;
    	int key;
    	int axis;
    	
    	pref = findPreference(getString(R.string.TakeoffLandName));
    	if ((key = prefs.getInt(getString(R.string.TakeoffLandName), -1)) != -1) { 
    		if (version >= Build.VERSION_CODES.HONEYCOMB_MR1)
    			pref.setSummary(KeyEvent.keyCodeToString(key));
    	} else {
    		pref.setSummary(getString(R.string.NotMapped));
    	}
    	pref.setOnPreferenceClickListener(new TakeoffLandClickListener(this));
    	
    	pref = findPreference(getString(R.string.EmergencyResetName));
    	if ((key = prefs.getInt(getString(R.string.EmergencyResetName), -1)) != -1) { 
    		if (version >= Build.VERSION_CODES.HONEYCOMB_MR1)
    			pref.setSummary(KeyEvent.keyCodeToString(key));
    	} else {
    		pref.setSummary(getString(R.string.NotMapped));
    	}
    	pref.setOnPreferenceClickListener(new EmergencyResetListener(this));
    	
    	pref = findPreference(getString(R.string.CameraToggleName));
    	if ((key = prefs.getInt(getString(R.string.CameraToggleName), -1)) != -1) { 
    		if (version >= Build.VERSION_CODES.HONEYCOMB_MR1)
    			pref.setSummary(KeyEvent.keyCodeToString(key));
    	} else {
    		pref.setSummary(getString(R.string.NotMapped));
    	}
    	pref.setOnPreferenceClickListener(new CameraToggleClickListener(this));
    	
    	pref = findPreference(getString(R.string.FireMissileName));
    	if ((key = prefs.getInt(getString(R.string.FireMissileName), -1)) != -1) { 
    		if (version >= Build.VERSION_CODES.HONEYCOMB_MR1)
    			pref.setSummary(KeyEvent.keyCodeToString(key));
    	} else {
    		pref.setSummary(getString(R.string.NotMapped));
    	}
    	pref.setOnPreferenceClickListener(new FireMissileClickListener(this));
    	
    	pref = findPreference(getString(R.string.ChaffName));
    	if ((key = prefs.getInt(getString(R.string.ChaffName), -1)) != -1) { 
    		if (version >= Build.VERSION_CODES.HONEYCOMB_MR1)
    			pref.setSummary(KeyEvent.keyCodeToString(key));
    	} else {
    		pref.setSummary(getString(R.string.NotMapped));
    	}
    	pref.setOnPreferenceClickListener(new ChaffClickListener(this));
    	
    	pref = findPreference(getString(R.string.SwitchProfileName));
    	if ((key = prefs.getInt(getString(R.string.SwitchProfileName), -1)) != -1) { 
    		if (version >= Build.VERSION_CODES.HONEYCOMB_MR1)
    			pref.setSummary(KeyEvent.keyCodeToString(key));
    	} else {
    		pref.setSummary(getString(R.string.NotMapped));
    	}
    	pref.setOnPreferenceClickListener(new SwitchProfileClickListener(this));
    	
    	pref = findPreference(getString(R.string.RecordName));
    	if ((key = prefs.getInt(getString(R.string.RecordName), -1)) != -1) { 
    		if (version >= Build.VERSION_CODES.HONEYCOMB_MR1)
    			pref.setSummary(KeyEvent.keyCodeToString(key));
    	} else {
    		pref.setSummary(getString(R.string.NotMapped));
    	}
    	pref.setOnPreferenceClickListener(new RecordClickListener(this));
    	
    	pref = findPreference(getString(R.string.PlayAnimName));
    	if ((key = prefs.getInt(getString(R.string.PlayAnimName), -1)) != -1) { 
    		if (version >= Build.VERSION_CODES.HONEYCOMB_MR1)
    			pref.setSummary(KeyEvent.keyCodeToString(key));
    	} else {
    		pref.setSummary(getString(R.string.NotMapped));
    	}
    	pref.setOnPreferenceClickListener(new PlayAnimationPreferenceClickListener(this));
    	
    	pref = findPreference(getString(R.string.NextAnimName));
    	if ((key = prefs.getInt(getString(R.string.NextAnimName), -1)) != -1) { 
    		if (version >= Build.VERSION_CODES.HONEYCOMB_MR1)
    			pref.setSummary(KeyEvent.keyCodeToString(key));
    	} else {
    		pref.setSummary(getString(R.string.NotMapped));
    	}
    	pref.setOnPreferenceClickListener(new GamepadPreferenceClickListener(this));
    	
    	pref = findPreference(getString(R.string.CameraName));
    	if ((key = prefs.getInt(getString(R.string.CameraName), -1)) != -1) { 
    		if (version >= Build.VERSION_CODES.HONEYCOMB_MR1)
    			pref.setSummary(KeyEvent.keyCodeToString(key));
    	} else {
    		pref.setSummary(getString(R.string.NotMapped));
    	}
    	pref.setOnPreferenceClickListener(new CameraPrefClickListener(this));
    	
    	// The axis blocks store axis ids rather than key codes, so they use axisToString for the
    	// summary.
    	pref = findPreference(getString(R.string.YawAxisName));
    	if ((axis = prefs.getInt(getString(R.string.YawAxisName), -1)) != -1) { 
    		if (version >= Build.VERSION_CODES.HONEYCOMB_MR1)
    			pref.setSummary(MotionEvent.axisToString(axis));
    	} else {
    		pref.setSummary(getString(R.string.NotMapped));
    	}
    	pref.setOnPreferenceClickListener(new YawAxisListener(this));
    	
    	pref = findPreference(getString(R.string.ClimbAxisName));
    	if ((axis = prefs.getInt(getString(R.string.ClimbAxisName), -1)) != -1) { 
    		if (version >= Build.VERSION_CODES.HONEYCOMB_MR1)
    			pref.setSummary(MotionEvent.axisToString(axis));
    	} else {
    		pref.setSummary(getString(R.string.NotMapped));
    	}
    	pref.setOnPreferenceClickListener(new ClimbAxisClickListener(this));
    	
    	pref = findPreference(getString(R.string.PitchAxisName));
    	if ((axis = prefs.getInt(getString(R.string.PitchAxisName), -1)) != -1) { 
    		if (version >= Build.VERSION_CODES.HONEYCOMB_MR1)
    			pref.setSummary(MotionEvent.axisToString(axis));
    	} else {
    		pref.setSummary(getString(R.string.NotMapped));
    	}
    	pref.setOnPreferenceClickListener(new PitchAxisClickListener(this));
    	
    	pref = findPreference(getString(R.string.RollAxisName));
    	if ((axis = prefs.getInt(getString(R.string.RollAxisName), -1)) != -1) { 
    		if (version >= Build.VERSION_CODES.HONEYCOMB_MR1)
    			pref.setSummary(MotionEvent.axisToString(axis));
    	} else {
    		pref.setSummary(getString(R.string.NotMapped));
    	}
    	pref.setOnPreferenceClickListener(new RollAxisClickListener(this));
    }
    
    /**
     * Consumes every gamepad button on API 12+, but D-pad keys only while button capture is armed,
     * so the D-pad can still move through the list otherwise. Consumed events return true and
     * never reach the list.
     */
    @SuppressLint("NewApi")
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		int key_code = event.getKeyCode();
		if (version >= Build.VERSION_CODES.HONEYCOMB_MR1 && (KeyEvent.isGamepadButton(key_code) || ((key_code >= KeyEvent.KEYCODE_DPAD_UP && key_code <= KeyEvent.KEYCODE_DPAD_CENTER) && buttonDialogShowing))) {
			if ( event.getDevice() != null ) {
	    		registerInputDevice(event);
	    	}
			boolean setButton;
			// Binding happens only on ACTION_UP. The ACTION_DOWN of the same press is swallowed
			// without effect, so one press binds once.
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				setButton = false;
				break;
			case KeyEvent.ACTION_UP:
				setButton = true;
				break;
			default:
				setButton = false;
				break;
			}
			
			if (setButton) {
				if (buttonDialogShowing) {
					// The armed flag is cleared before the write. clearActiveMapping briefly sets
					// NotMapped, but mappingPrefId is kept, so the summary is overwritten just
					// below.
					clearActiveMapping();
					android.util.Log.d("ARDrone Prefs", deviceName + " Preferences Key mapping: " + KeyEvent.keyCodeToString(key_code));
					mappedKey = key_code;
					final SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
					// Example: releasing KEYCODE_BUTTON_A stores its key code under the armed key,
					// and the summary shows KEYCODE_BUTTON_A.
					prefEditor.putInt(getString(mappingPrefId), mappedKey);
					// Each capture also sets the GamepadMappingName flag to true.
					prefEditor.putBoolean(getString(R.string.GamepadMappingName), true);
					prefEditor.commit();
					findPreference(getString(mappingPrefId)).setSummary(KeyEvent.keyCodeToString(mappedKey));
				}
			}
			
			return true;
		}
		return super.dispatchKeyEvent(event);
    }
    
    /**
     * Rebuilds the axis arrays only when the event comes from a different device id than last
     * time. Both callers pass only events whose getDevice is non-null.
     */
    @SuppressLint("NewApi")
	private void registerInputDevice(InputEvent event) {
		if (version >= Build.VERSION_CODES.HONEYCOMB_MR1) {
	    	final InputDevice device = event.getDevice();
	    	final int currentDeviceId = device.getId();
	    	if (keyDeviceId != currentDeviceId) {
	    		keyDeviceId = currentDeviceId;
	    		if (event.getDevice() != null) {
	    			deviceName = event.getDevice().getName();
	    		}
	    		android.util.Log.d("ARDrone Prefs", "Input device: " + deviceName);
	    		// A first pass counts the joystick motion ranges to size the arrays, and a second
	    		// pass fills them in the same order. Example: a pad with joystick ranges X, Y, Z
	    		// and RZ gets four axis ids and four 0.0 values.
	    		int numAxis = 0;
				for (final InputDevice.MotionRange range : device.getMotionRanges()) {
	                if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
	                    numAxis ++;
	                }
				}
	    			
	            android.util.Log.d("ARDrone Prefs", "Found " + numAxis + " axes");
	            axesIndex = new int[numAxis];
	            axesVal = new float[numAxis];
	            int i = 0;
	            for (final InputDevice.MotionRange range : device.getMotionRanges()) {
	            	if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
	            		axesVal[i] = 0.0f;
	            		axesIndex[i++] = range.getAxis();
	            	}
	            }
	    	}
		}
	}
    
    /**
     * Handles only joystick ACTION_MOVE events while axis capture is armed. It re-registers the
     * device, then checks each known axis for a changed value. Other generic motion goes to super.
     * Below API 12 it returns false without calling super.
     */
    @SuppressLint("NewApi")
	@Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
    	if (version >= Build.VERSION_CODES.HONEYCOMB_MR1) {
	    	if (((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) && event.getAction() == MotionEvent.ACTION_MOVE && axisDialogShowing) {
	    		if ( event.getDevice() != null ) {
	        		registerInputDevice(event);
	        	}
	    		for (int i = 0;i < axesIndex.length; i++) {
	    			final int inputAxis = axesIndex[i];
	    			// getAxisValue returns 0 for an axis the event does not report, which still
	    			// counts as a change from a stored non-zero value.
	    			final float newValue = event.getAxisValue(inputAxis);
	    			if (axesVal[i] != newValue) {
	    				axesVal[i] = newValue;
	    				// Only positive deflection of at least 0.9 binds, so pushing a stick fully
	    				// negative never triggers. Example: moving the stick right sends AXIS_X
	    				// from 0.0 to 0.95, which binds AXIS_X. Because clearActiveMapping drops
	    				// axisDialogShowing, later axes in the same event fail this test and only
	    				// the first qualifying axis is bound. Values start at 0.0 after a rebuild,
	    				// so an axis already resting at 0.9 or more binds on the first event.
	    				if (newValue >= 0.9f && axisDialogShowing) {
	    					clearActiveMapping();
	    					android.util.Log.d("ARDrone Prefs", deviceName + " Preferences Axis mapping: " + MotionEvent.axisToString(inputAxis));
	    					mappedAxis = inputAxis;
	    					final SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
		    				prefEditor.putInt(getString(mappingPrefId), mappedAxis);
		    				prefEditor.putBoolean(getString(R.string.GamepadMappingName), true);
		    				prefEditor.commit();
		    				findPreference(getString(mappingPrefId)).setSummary(MotionEvent.axisToString(mappedAxis));
		    				axisDialogShowing = false;
	    				}
	    			}
	    		}
	    		// Events are consumed even when no axis reached the threshold.
	    		return true;
	    	}
	        return super.dispatchGenericMotionEvent(event);
    	} else {
    		return false;
    	}
    }
    
    /**
     * Cancels a pending capture and returns true if one was armed; otherwise returns false. The
     * cancelled preference shows NotMapped, which matches the -1 already stored when the capture
     * was armed.
     */
    private Boolean clearActiveMapping() {
    	if (axisDialogShowing || buttonDialogShowing) {
	    	android.util.Log.d("ARDrone Prefs", "Clearing active mapping");
	    	if (axisDialogShowing) {
	    		axisDialogShowing = false;
	    	}
	    	if (buttonDialogShowing) {
	    		buttonDialogShowing = false;
	    	}
			findPreference(getString(mappingPrefId)).setSummary(getString(R.string.NotMapped));
			return true;
    	}
    	return false;
    }
    
    /**
     * The first Back press while a capture is armed only cancels it. Finishing is done here
     * directly and super is not called.
     */
    @Override
    public void onBackPressed() {
    	if (!clearActiveMapping()) {
	    	android.util.Log.d("ARDrone Prefs", "Gamepad Preferences exit");
	    	finish();
    	}
    }
}
