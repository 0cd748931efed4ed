package app.drone;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Log;

import daltezo.ARDrone.ARDroneSurface;

public final class KeepAliveTask implements Runnable {
	private ARDroneSurface surface;

	public KeepAliveTask(ARDroneSurface surface) {
		this.surface=surface;
	}

	@Override
	public void run() {
		// Send a keep alive through the service messenger
		Parcel p = null;
		try {
			// The parcel payload is the opcode followed by the current sequence number, sent as
			// marshalled bytes under "MSG_SEND".
			p = Parcel.obtain();
			p.writeInt(0x0000dc08);
			p.writeLong(ARDroneSurface.parcelSequence);
			Log.d("ARDrone GameSurf", "Sending Keep Alive");
			
			// Serialize the parcel
			Bundle b = new Bundle();
			// set up a message and send object
			Message msg = new Message();
			msg.what = 5;
			byte[] output = p.marshall();
			p.recycle();
			b.putByteArray("MSG_SEND", output);

			msg.setData(b);

			// Replies come back to the surface's reply messenger.
			msg.replyTo = surface.replyMessenger;
			surface.serviceMessenger.send(msg);
			
			// Switch the co-pilot off once the last recorded response is over 20 seconds old
			long now = SystemClock.uptimeMillis();
			// A lastResponseTime of 0 or less means no response was ever recorded, so the timeout
			// check is skipped.
			if (ARDroneSurface.lastResponseTime > 0 && now - ARDroneSurface.lastResponseTime > 20000) {
				surface.setCoPilotActive(false);
			}
			
			// Reschedules the keep-alive task every 10 seconds; if an exception occurs first, no
			// reschedule happens.
			ARDroneSurface.uiHandler.postDelayed(ARDroneSurface.keepAliveTask, 10000);
			
		} catch (Exception e) {
			Log.d("ARDrone GameSurf", "BT KeepAlive stream error " + e);
			// Any send failure turns the co-pilot off.
			surface.setCoPilotActive(false);
		}
	}

}
