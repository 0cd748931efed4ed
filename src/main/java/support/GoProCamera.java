package support;

/** A camera setting target of ARDroneSurface.setGoPro, which sends nothing to it. */
public final class GoProCamera {
}
