package daltezo.ARDrone;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.KeyEvent;

/**
 * The co-pilot link: the link service (the co-pilot app's link to the other phone, which runs this
 * app too), bound by the flight screen each time it resumes. The HUD sends through
 * serviceMessenger; what the other phone sends comes to this handler through replyMessenger, as
 * its sender writes it: code, sequence, then the sender's fields.
 */
final class CoPilotLink extends Handler implements ServiceConnection {
	private final ARDroneSurface hud;

	/** The link service's binding. */
	static Intent service() {
		return new Intent("daltezo.ARDrone.CoPilotLink").setPackage("daltezo.ARDrone.CoPilot");
	}

	CoPilotLink(ARDroneSurface hud) {
		// The main looper makes handleMessage run on the UI thread whoever builds this.
		super(Looper.getMainLooper());
		this.hud = hud;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		hud.serviceMessenger = new Messenger(service);
		// The other phone's messages come back to this handler.
		hud.replyMessenger = new Messenger(this);
		// the keep-alive makes this phone known on the link
		ARDroneSurface.uiHandler.removeCallbacks(ARDroneSurface.keepAliveTask);
		ARDroneSurface.uiHandler.post(ARDroneSurface.keepAliveTask);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		ARDroneSurface.uiHandler.removeCallbacks(ARDroneSurface.keepAliveTask);
		hud.serviceMessenger = null;
		hud.replyMessenger = null;
		ARDroneSurface.coPilotActive = false;
	}

	@Override
	public void handleMessage(Message msg) {
		// Every message must carry MSG_SEND; the parcel is rewound to 0 before reading.
		byte[] data = msg.getData().getByteArray("MSG_SEND");
		Parcel p = Parcel.obtain();
		p.unmarshall(data, 0, data.length);
		p.setDataPosition(0);
		int code = p.readInt();
		// The sequence is skipped, only to reach the fields.
		p.readLong();
		// Any message counts as a reply from the link.
		ARDroneSurface.lastResponseTime = SystemClock.uptimeMillis();
		if (!ARDroneSurface.coPilotActive) {
			hud.setCoPilotActive(true);
		}
		if (code == 56327) {
			ARDroneSurface.droneKills++; // the other drone is destroyed
		} else if (code == 56325) {
			ARDroneSurface.btChaffEnabled = true;
		}
		// 56323 to 56327 are combat states, including 56325 and 56327 counted above; the rest
		// depends on this phone's role.
		if (code >= 56323 && code <= 56327) {
			hud.notifyDroneCombatState(code);
		} else if (ARDroneSurface.coPilotControl) {
			fromPilot(code, p);
		} else {
			fromCoPilot(code, p);
		}
		// The parcel is recycled for every code, unknown ones too.
		p.recycle();
	}

	/** The pilot's drone: its nav data and its GPS fix. */
	private void fromPilot(int code, Parcel p) {
		// 0xdc09 is 56329; the 13 ints are read in the order the sender writes them.
		if (code == 0xdc09) {
			ARDroneSurface.mNavFlying = p.readInt() != 0;
			ARDroneSurface.mNavEmergency = p.readInt() != 0;
			ARDroneSurface.mNavRecording = p.readInt() != 0;
			ARDroneSurface.mNavBatteryLevel = p.readInt();
			ARDroneSurface.mNavBattAlert = p.readInt();
			ARDroneSurface.mNavLinkQual = p.readInt();
			ARDroneSurface.mNavAltitude = p.readInt();
			ARDroneSurface.mNavTheta = p.readInt();
			ARDroneSurface.mNavPhi = p.readInt();
			ARDroneSurface.mNavPsi = p.readInt();
			ARDroneSurface.mNavVX = p.readInt();
			ARDroneSurface.mNavVY = p.readInt();
			ARDroneSurface.mNavFPS = p.readInt();
			hud.NavCallback();
		} else if (code == 56339 && hud.mapProvider != null) {
			// Java evaluates arguments left to right, so the reads follow the sender's field
			// order.
			hud.mapProvider.GpsLocation(p.readDouble(), p.readDouble(), p.readDouble(), p.readFloat(), p.readDouble(),
					p.readInt());
		}
	}

	/** The co-pilot flies this phone's drone: the calls this phone's own sticks, buttons and keys make. */
	private void fromCoPilot(int code, Parcel p) {
		switch (code) {
		case 56331:
			// Height is read before yaw.
			float height = p.readFloat(), yaw = p.readFloat();
			hud.updateCollectiveThumb(height, yaw);
			ARDroneSurface.nativeCollectiveJoystickEvent(0, height, yaw);
			break;
		case 56332:
			// Read order is heading, pitch, roll, then the flag; call order differs.
			int heading = p.readInt();
			float pitch = p.readFloat(), roll = p.readFloat();
			hud.updateCyclicThumb(pitch, roll);
			ARDroneSurface.nativeCyclicJoystickEvent(0, pitch, roll, p.readInt() != 0, heading);
			break;
		case 56333:
			hud.onControlStart(p.readInt() != 0, p.readInt() != 0);
			break;
		case 56334:
			hud.onControlEnd(p.readInt() != 0);
			break;
		case 56336:
			hud.takeOff();
			break;
		case 56337:
			hud.haltReset();
			break;
		case 56338:
			// The down flag comes before the key code.
			boolean down = p.readInt() != 0;
			KeyEvent key = new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, p.readInt());
			if (down) {
				hud.handleKeyDown(key, ARDroneDemo.gamepadKeys);
			} else {
				hud.handleKeyUp(key);
			}
			break;
		default:
			break;
		}
	}
}
