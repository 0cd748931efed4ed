/*
 * Runnable that calls the surface's static verifySignature with the surface given at construction.
 */
package app.drone;

import daltezo.ARDrone.ARDroneSurface;

public final class SurfaceUpdater implements java.lang.Runnable
{
  private ARDroneSurface arDroneSurface;
  public SurfaceUpdater(ARDroneSurface surface)
  {
    arDroneSurface = surface;
  }
  @Override
  public final void run()
  {
    ARDroneSurface.verifySignature(arDroneSurface);
  }
}
