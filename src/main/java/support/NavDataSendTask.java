/*
 * Sends the drone's nav data to the co-pilot peer through the service messenger. It writes the
 * static nav fields of ARDroneSurface into a Parcel in a fixed order. The marshalled bytes go into
 * a Bundle under "MSG_SEND" on a Message with what 5. Any failure turns co-pilot mode off.
 */
package support;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.util.Log;

import daltezo.ARDrone.ARDroneSurface;

/**
 * Sends the drone's current nav data to the co-pilot peer through the service messenger, in the
 * same form as the other peer messages: opcode, sequence, then the values.
 */
public final class NavDataSendTask implements Runnable {
    private ARDroneSurface surface;

    public NavDataSendTask(ARDroneSurface surface) {
        this.surface = surface;
    }

    @Override
    public void run() {
        try {
            Parcel p = Parcel.obtain();
            p.writeInt(0x0000dc09);
            // The shared sequence is read, not advanced, here, so several sends can carry the same
            // value.
            p.writeLong(ARDroneSurface.parcelSequence);
            // Flags go out as ints, 1 or 0, so the receiver reads every value after the sequence
            // as an int in this exact order.
            p.writeInt(ARDroneSurface.mNavFlying ? 1 : 0);
            p.writeInt(ARDroneSurface.mNavEmergency ? 1 : 0);
            p.writeInt(ARDroneSurface.mNavRecording ? 1 : 0);
            p.writeInt(ARDroneSurface.mNavBatteryLevel);
            p.writeInt(ARDroneSurface.mNavBattAlert);
            p.writeInt(ARDroneSurface.mNavLinkQual);
            p.writeInt(ARDroneSurface.mNavAltitude);
            p.writeInt(ARDroneSurface.mNavTheta);
            p.writeInt(ARDroneSurface.mNavPhi);
            p.writeInt(ARDroneSurface.mNavPsi);
            p.writeInt(ARDroneSurface.mNavVX);
            p.writeInt(ARDroneSurface.mNavVY);
            p.writeInt(ARDroneSurface.mNavFPS);
            Log.d("ARDrone GameSurf", "Sending CoPilot NavData");
            Bundle b = new Bundle();
            Message msg = new Message();
            msg.what = 5;
            b.putByteArray("MSG_SEND", p.marshall());
            msg.setData(b);
            // replyTo tells the service which messenger on the surface gets its answers.
            msg.replyTo = surface.replyMessenger;
            surface.serviceMessenger.send(msg);
        } catch (Exception e) {
            // Any exception in building or sending, such as a failed send, ends co-pilot mode
            // rather than retrying.
            Log.d("ARDrone GameSurf", "BT NavData stream error " + e);
            surface.setCoPilotActive(false);
        }
    }
}
