package support;

import android.util.Log;

import java.util.ArrayList;

import app.drone.AnimationRecord;
import app.drone.AnimationStep;
import daltezo.ARDrone.ARDroneSurface;

/**
 * Plays one flight animation: sends its steps to the drone in sequence order, waiting each step's
 * delay, and runs the sequence as often as the animation's repeat count says (at least once).
 * It stops early once the animation is stopped or no longer enabled, then marks it as not playing.
 */
public final class AnimationPlayTask implements Runnable {
    private ARDroneSurface surface;
    private ArrayList steps;
    private AnimationRecord animation;

    public AnimationPlayTask(ARDroneSurface surface, ArrayList steps, AnimationRecord animation) {
        this.surface = surface;
        this.steps = steps;
        this.animation = animation;
    }

    @Override
    public void run() {
        try {
            if (steps != null && animation != null) {
                // A repeat of 0 or less still plays once; 3 plays the steps three times.
                int runs = Math.max(1, animation.repeat);
                play:
                for (int run = 0; run < runs; run++) {
                    for (int i = 0; i < steps.size(); i++) {
                        // Checked before each step, so a stop takes effect at most one step's
                        // delay late.
                        if (!ARDroneSurface.isAnimationPlaying(surface) || !ARDroneSurface.isAnimationEnabled(surface)) {
                            break play;
                        }
                        AnimationStep step = (AnimationStep) steps.get(i);
                        int result = ARDroneSurface.getFlightAnimation(step.type, i);
                        Log.d("ARDrone GameSurf", "Animation " + animation.name + " step " + i + " type " + step.type + " result " + result);
                        if (step.delay > 0) {
                            // An interrupt during the sleep ends the animation through the catch
                            // below.
                            Thread.sleep(step.delay);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ARDrone GameSurf", "Animation play failed", e);
        }
        // Always reached, so the animation is marked as not playing even after an error.
        ARDroneSurface.clearAnimationPlaying(surface);
        surface.postInvalidate();
    }
}
