/*
 * Resolves one enemy missile strike from static ARDroneSurface state. It returns early unless
 * co-pilot mode is active without co-pilot control, an enemy exists and combat mode is positive.
 * An optional chaff roll may intercept the missile. Otherwise a hit on the first enemy's target
 * position is sent through the service messenger and shown as a toast, and a miss is shown as a
 * toast.
 */
package app.drone;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.util.Log;
import android.widget.Toast;

import daltezo.ARDrone.ARDroneSurface;
import daltezo.ARDrone.R;

public final class MissileStrikeTask implements Runnable {

  private ARDroneSurface surface;

  public MissileStrikeTask(ARDroneSurface surface) {
    this.surface = surface;
  }

  @Override
  public void run() {
    if (!ARDroneSurface.coPilotActive) {
      return;
    }
    if (ARDroneSurface.coPilotControl) {
      return;
    }
    if (ARDroneSurface.enemyCount <= 0) {
      return;
    }
    if (ARDroneSurface.combatMode <= 0) {
      return;
    }

    int ey = ARDroneSurface.enemyYc[0];
    int ex = ARDroneSurface.enemyXc[0];
    boolean chaffIntercept = false;

    if (ARDroneSurface.btChaffEnabled) {
      // Example: missileDelay 50 and combatLevel 5 give 2 × 0.5 × roll, so a roll below 0.5
      // intercepts, a 50% chance; a larger delay makes interception likelier.
      float chaffCalc =
          100.f / (float) ARDroneSurface.missileDelay
              * (ARDroneSurface.combatLevel / 10f)
              * ARDroneSurface.random.nextFloat();

      if (chaffCalc < .5f) {
        chaffIntercept = true;
      }
      Log.d(
          "ARDrone GameSurf",
          "BT Missile Strike with Chaff: range " + ARDroneSurface.missileDelay + " calc " + chaffCalc);
    }

    if (ARDroneSurface.isInTarget(ex, ey) && !chaffIntercept) {
      try {
        Parcel p = Parcel.obtain();

        p.writeInt(0xdc06);
        p.writeLong(ARDroneSurface.parcelSequence);

        Bundle b = new Bundle();
        Message m = new Message();

        // The marshalled parcel travels as a byte array under MSG_SEND, with replies directed to
        // the surface's reply messenger.
        m.what = 5;
        b.putByteArray("MSG_SEND", p.marshall());
        p.recycle();
        m.setData(b);
        m.replyTo = surface.replyMessenger;
        surface.serviceMessenger.send(m);
        Toast.makeText(
                ARDroneSurface.appContext,
                ARDroneSurface.appContext.getString(R.string.DroneCombatEnemyMissileHit),
                Toast.LENGTH_SHORT)
            .show();
      } catch (Exception e) {
        Log.d("ARDrone GameSurf", "BT Missile Strike stream error " + e);
        // Any failure while sending turns co-pilot mode off.
        surface.setCoPilotActive(false);
      }
    } else {
      try {
        Toast.makeText(
                ARDroneSurface.appContext,
                ARDroneSurface.appContext.getString(R.string.DroneCombatEnemyMissileMiss),
                Toast.LENGTH_SHORT)
            .show();
      } catch (Exception e) {
      }
    }
  }
}
