/*
 * Builds scaled Android bitmaps for the drone control screen's icons, joysticks and status
 * indicators. The constructor turns three scale factors into matrices: one shared by most icons,
 * one for the joystick thumb and one for the joystick background. Each getter picks a drawable
 * from its int argument, decodes it from the held Resources and returns a new scaled copy, so
 * nothing is cached and every call decodes again. The status getters clamp their argument into
 * range, and the state getters send unlisted values to the same image as 0.
 */
package daltezo.ARDrone;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class ARDroneResources
{
	/**
	 * Uniform scale used by every getter except the two joystick getters and GetHUD.
	 */
	private Matrix scaleMatrix;
	/**
	 * Kept apart from scaleMatrix so the joystick thumb can be sized independently of the other
	 * icons.
	 */
	private Matrix joystickThumbMatrix;
	private Matrix joystickBgMatrix;
	
	/**
	 * Held from the constructor and used by every decodeResource call.
	 */
	private Resources resources;
	
	public ARDroneResources(Resources dispResources, float scale, float joyThumbScale, float joyBgScale)
	{
		// Any exception during setup is caught and dropped, so construction never throws; a field
		// not yet assigned at that point stays null.
		try
		{
			resources = dispResources;
	        scaleMatrix = new Matrix();
	        // postScale on a fresh identity matrix gives a plain uniform scale, e.g. 1.5 turns a
	        // 40x40 drawable into 60x60.
	        scaleMatrix.postScale(scale, scale);
	        joystickThumbMatrix = new Matrix();
	        joystickThumbMatrix.postScale(joyThumbScale, joyThumbScale);
	        joystickBgMatrix = new Matrix();
	        joystickBgMatrix.postScale(joyBgScale, joyBgScale);
		}
		catch(Exception ex)
		{
		}
	}
	
	public Bitmap GetBattery(int level)
	{
		// Integer division maps a percentage onto four bands: 0–24 gives 0, 25–49 gives 1, 50–74
		// gives 2, 75 and above give 3 after clamping (100/25 = 4 becomes 3). Java truncates
		// toward zero, so -10/25 is 0 and -30/25 is -1, which the next clamp raises to 0.
		int quarter = level / 25;
		if (quarter > 3) quarter = 3;
		if (quarter < 0) quarter = 0;
		
		Bitmap img;
		
		switch (quarter)
		{
    	case 1:
    		img = BitmapFactory.decodeResource(resources, R.drawable.battery1);
    		break;
    	case 2:
    		img = BitmapFactory.decodeResource(resources, R.drawable.battery2);
    		break;
    	case 3:
			img = BitmapFactory.decodeResource(resources, R.drawable.battery3);
			break;
		// Sharing a body with case 0 means any value outside the listed cases still assigns img,
		// so the createBitmap call below always has an image.
		default:
		case 0:
			img = BitmapFactory.decodeResource(resources, R.drawable.battery0);
			break;
		}
		
		// createBitmap with a matrix and filter set to true produces a new, smoothly filtered
		// bitmap at the scaled size; the decoded original is not returned.
		return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), scaleMatrix, true);
	}
	
	public Bitmap GetWifi(int strength)
	{
		// Strength is used directly as a bar count, clamped to 0–4, e.g. 7 shows four bars and -2
		// shows none.
		if (strength > 4) strength = 4;
		if (strength < 0) strength = 0;
		
		Bitmap img;
		
		switch(strength)
    	{
    	case 1:
    		img = BitmapFactory.decodeResource(resources, R.drawable.wifi_s1);
    		break;
    	case 2:
    		img = BitmapFactory.decodeResource(resources, R.drawable.wifi_s2);
    		break;
    	case 3:
    		img = BitmapFactory.decodeResource(resources, R.drawable.wifi_s3);
    		break;
    	case 4:
    		img = BitmapFactory.decodeResource(resources, R.drawable.wifi_s4);
    		break;
    	default:
    	case 0:
    		img = BitmapFactory.decodeResource(resources, R.drawable.wifi_s0);
    		break;
    	}
		
		return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), scaleMatrix, true);
	}
	
	public Bitmap GetQuality(int quality)
	{
		// Divides by 10 and clamps to 0–10, so the image rounds down to the nearest ten: 57 gives
		// 5 and qual50, 99 gives qual90, 150 gives 15 which becomes 10 and qual100.
		int tens = quality / 10;
		if (tens > 10) tens = 10;
		if (tens < 0) tens = 0;
		
		Bitmap img;
		
		switch(tens)
    	{
    	case 1:
    		img = BitmapFactory.decodeResource(resources, R.drawable.qual10);
    		break;
    	case 2:
    		img = BitmapFactory.decodeResource(resources, R.drawable.qual20);
    		break;
    	case 3:
    		img = BitmapFactory.decodeResource(resources, R.drawable.qual30);
    		break;
    	case 4:
    		img = BitmapFactory.decodeResource(resources, R.drawable.qual40);
    		break;
    	case 5:
    		img = BitmapFactory.decodeResource(resources, R.drawable.qual50);
    		break;
    	case 6:
    		img = BitmapFactory.decodeResource(resources, R.drawable.qual60);
    		break;
    	case 7:
    		img = BitmapFactory.decodeResource(resources, R.drawable.qual70);
    		break;
    	case 8:
    		img = BitmapFactory.decodeResource(resources, R.drawable.qual80);
    		break;
    	case 9:
    		img = BitmapFactory.decodeResource(resources, R.drawable.qual90);
    		break;
    	case 10:
    		img = BitmapFactory.decodeResource(resources, R.drawable.qual100);
    		break;
    	default:
    	case 0:
    		img = BitmapFactory.decodeResource(resources, R.drawable.qual0);
    		break;
    	}
		
		return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), scaleMatrix, true);
	}
	
	public Bitmap GetTakeoffLand(int value)
	{
    	Bitmap img;
    	
    	// No clamping here; values 0 and 1 give the take-off image and its pressed form, 2 and 3
    	// the landing image and its pressed form, and anything else shows the plain take-off
    	// image.
    	switch(value)
    	{
    	case 1:
    		img = BitmapFactory.decodeResource(resources, R.drawable.take_off_pressed);
    		break;
    	case 2:
    		img = BitmapFactory.decodeResource(resources, R.drawable.take_land);
    		break;
    	case 3:
    		img = BitmapFactory.decodeResource(resources, R.drawable.take_land_pressed);
    		break;
    	default:
    	case 0:
    		img = BitmapFactory.decodeResource(resources, R.drawable.take_off);
    		break;
    	}
    	
    	return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), scaleMatrix, true);
	}
	
	public Bitmap GetHaltReset(int value)
	{
		Bitmap img;
		
    	// Same four-state layout as GetTakeoffLand: 0 and 1 for reset, 2 and 3 for emergency,
    	// unlisted values for plain reset.
    	switch(value)
    	{
    	case 1:
    		img = BitmapFactory.decodeResource(resources, R.drawable.reset_pressed);
    		break;
    	case 2:
    		img = BitmapFactory.decodeResource(resources, R.drawable.emergency);
    		break;
    	case 3:
    		img = BitmapFactory.decodeResource(resources, R.drawable.emergency_active);
    		break;
    	default:
    	case 0:
    		img = BitmapFactory.decodeResource(resources, R.drawable.reset);
    		break;
    	}
    	
    	return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), scaleMatrix, true);
	}
	
	public Bitmap GetCameraToggle(int value)
	{
		// The value argument is ignored; this getter always returns the same image.
		Bitmap img = BitmapFactory.decodeResource(resources, R.drawable.camera_toggle);
		return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), scaleMatrix, true);
	}
	
	public Bitmap GetProfileSwitch(int value)
	{
		Bitmap img = BitmapFactory.decodeResource(resources, R.drawable.toggle_profile);
		return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), scaleMatrix, true);
	}
	
	public Bitmap GetHide(int value)
	{
		Bitmap img;
		
    	// Two-state getter: 1 selects the "on" image, every other value the "off" image.
    	switch(value)
    	{
    	case 1:
    		img = BitmapFactory.decodeResource(resources, R.drawable.icons_on);
    		break;
    	default:
    	case 0:
    		img = BitmapFactory.decodeResource(resources, R.drawable.icons_off);
    		break;
    	}
		
		return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), scaleMatrix, true);
	}
	
	public Bitmap GetScreenShot(int value)
	{
		Bitmap img;
		
    	switch(value)
    	{
    	case 1:
    		img = BitmapFactory.decodeResource(resources, R.drawable.camera_pressed);
    		break;
    	default:
    	case 0:
    		img = BitmapFactory.decodeResource(resources, R.drawable.camera);
    		break;
    	}
    	
    	return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), scaleMatrix, true);
	}
	  
	public Bitmap GetJoystickButton(int value)
	{
		Bitmap img;
		
    	switch(value)
    	{
	    case 1:
	    	img = BitmapFactory.decodeResource(resources, R.drawable.joystick_thumb_pressed);
	    	break;
	    default:
	    case 0:
		    img = BitmapFactory.decodeResource(resources, R.drawable.joystick_thumb);
		    break;
    	}
    	
    	// Uses joystickThumbMatrix rather than scaleMatrix, so the thumb follows the joyThumbScale
    	// passed to the constructor.
    	return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), joystickThumbMatrix, true);
	}
	
	public Bitmap GetJoystickBg(int value)
	{
		Bitmap img;

		switch(value)
    	{
		case 1:
			img = BitmapFactory.decodeResource(resources, R.drawable.joystick_background_large);
			break;
	    default:
	    case 0:
	    	img = BitmapFactory.decodeResource(resources, R.drawable.joystick_background);
	    	break;
    	}
    	
    	// Value 1 picks the larger background artwork, which is then scaled by joystickBgMatrix
    	// just like the small one.
    	return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), joystickBgMatrix, true);
	}
	
	public Bitmap GetExit(int value)
	{
		Bitmap img = BitmapFactory.decodeResource(resources, R.drawable.exit);
		return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), scaleMatrix, true);
	}
	
	public Bitmap GetRecord(int value)
	{
		Bitmap img;
    	switch(value)
    	{
    	case 1:
    		img = BitmapFactory.decodeResource(resources, R.drawable.rec_pressed);
    		break;
    	default:
    	case 0:
    		img = BitmapFactory.decodeResource(resources, R.drawable.rec);
    		break;
    	}
    	
    	return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), scaleMatrix, true);
	}
	
	public Bitmap GetLeft(int value)
	{
		Bitmap img;
    	switch(value)
    	{
    	case 1:
    		img = BitmapFactory.decodeResource(resources, R.drawable.left_pressed);
    		break;
    	default:
    	case 0:
    		img = BitmapFactory.decodeResource(resources, R.drawable.left);
    		break;
    	}
    	
    	return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), scaleMatrix, true);
	}
	  
	public Bitmap GetRight(int value)
	{
		Bitmap img;
    	switch(value)
    	{
    	case 1:
    		img = BitmapFactory.decodeResource(resources, R.drawable.right_pressed);
    		break;
    	default:
    	case 0:
    		img = BitmapFactory.decodeResource(resources, R.drawable.right);
    		break;
    	}
    	
    	return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), scaleMatrix, true);
	}
	
	public Bitmap GetPlayStop(int value)
	{		
		Bitmap img;
    	// Four states: 0 and 1 give play and its pressed form, 2 and 3 give stop and its pressed
    	// form; unlisted values show play.
    	switch(value)
    	{
    	case 1:
    		img = BitmapFactory.decodeResource(resources, R.drawable.play_pressed);
    		break;
    	case 2:
    		img = BitmapFactory.decodeResource(resources, R.drawable.stop);
    		break;
    	case 3:
    		img = BitmapFactory.decodeResource(resources, R.drawable.stop_pressed);
    		break;
    	default:
    	case 0:
    		img = BitmapFactory.decodeResource(resources, R.drawable.play);
    		break;
    	}
    	
    	return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), scaleMatrix, true);
	}
	
	public Bitmap GetMenu(int value)
	{
		Bitmap img = BitmapFactory.decodeResource(resources, R.drawable.menu);
		return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), scaleMatrix, true);
	}
	
	public Bitmap GetMissileLaunch(int value)
	{
		Bitmap img;
		
    	switch(value)
    	{
    	case 1:
    		img = BitmapFactory.decodeResource(resources, R.drawable.missile_launch_pressed);
    		break;
    	default:
    	case 0:
    		img = BitmapFactory.decodeResource(resources, R.drawable.missile_launch);
    		break;
    	}
    	
    	return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), scaleMatrix, true);
	}
	
	public Bitmap GetChaff(int value)
	{
		Bitmap img;
		
    	switch(value)
    	{
    	case 1:
    		img = BitmapFactory.decodeResource(resources, R.drawable.chaff_pressed);
    		break;
    	default:
    	case 0:
    		img = BitmapFactory.decodeResource(resources, R.drawable.chaff);
    		break;
    	}
    	
    	return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), scaleMatrix, true);
	}
	
	public Bitmap GetGPS(int value)
	{
		Bitmap img = BitmapFactory.decodeResource(resources, R.drawable.gps_on);
		return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), scaleMatrix, true);
	}
	
	public Bitmap GetHUD(int value)
	{
		// Unlike every other getter, the image is decoded from a raw resource and returned at its
		// decoded size with no matrix applied; value is ignored.
		return BitmapFactory.decodeResource(resources, R.raw.hud);
	}
	
	public Bitmap GetNoHover(int value)
	{
		Bitmap img;
    	// The default label sits above case 1 here, but label order does not affect matching, so 1
    	// still selects nohover and only other values fall to hover.
    	switch(value)
    	{
    	default:
    	case 0:
    		img = BitmapFactory.decodeResource(resources, R.drawable.hover);
    		break;
    	case 1:
    		img = BitmapFactory.decodeResource(resources, R.drawable.nohover);
    		break;
    	}
    	
    	return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), scaleMatrix, true);
	}
}
