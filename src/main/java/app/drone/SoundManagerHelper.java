package app.drone;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import daltezo.ARDrone.R;

/**
 * The HUD's sound effects, by id: 1 chaff, 2 hit or destroyed, 3 missile lock, 4 alarm, 5 missile
 * launch, 6 screenshot. init loads them once; play starts one, stopAll stops every one playing.
 */
public final class SoundManagerHelper {
	/**
	 * The order matches ids 1 to 6, and id n is index n - 1.
	 */
	private static final int[] SOUNDS = { R.raw.chaff, R.raw.hit, R.raw.lock, R.raw.alarm, R.raw.launch, R.raw.shutter };
	private static SoundPool soundPool;
	private static int[] soundIds = new int[SOUNDS.length];
	private static int[] streamIds = new int[SOUNDS.length];

	private SoundManagerHelper() {
	}

	public static synchronized void init(Context context) {
		// Only the first call loads; later calls keep the pool already made.
		if (soundPool != null) return;
		// At most 4 sounds play at once.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		for (int i = 0; i < SOUNDS.length; i++) {
			soundIds[i] = soundPool.load(context, SOUNDS[i], 1);
		}
	}

	public static synchronized void play(int id) {
		// An id outside 1..6, or a call before init, is only logged.
		if (soundPool == null || id < 1 || id > SOUNDS.length) {
			Log.d("ARDrone GameSurf", "No sound " + id);
			return;
		}
		// Only the newest stream of each sound is kept, so stopAll stops that one alone.
		streamIds[id - 1] = soundPool.play(soundIds[id - 1], 1.0f, 1.0f, 1, 0, 1.0f);
	}

	public static synchronized void stopAll() {
		if (soundPool == null) return;
		for (int i = 0; i < streamIds.length; i++) {
			// A 0 entry means no stream is recorded for that sound.
			if (streamIds[i] != 0) {
				soundPool.stop(streamIds[i]);
				streamIds[i] = 0;
			}
		}
	}
}
