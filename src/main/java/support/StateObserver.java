package support;

import daltezo.ARDrone.ARDroneSurface;

/** Held by each ARDroneSurface for its surface; nothing reads it. */
public final class StateObserver {
    /**
     * Set once by the constructor; the class has no other member.
     */
    private ARDroneSurface surface;

    public StateObserver(ARDroneSurface surface) {
        this.surface = surface;
    }
}
