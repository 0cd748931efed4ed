package app.drone;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

public class VideoFragment
  extends BaseFragment
{
  private boolean hasTextureView = false;
  boolean interceptTouch = true;
  public View videoView;
  
  // Depth-first search for the first SurfaceView, or TextureView where supported
  private View findVideoView(ViewGroup paramViewGroup) {
    int i = paramViewGroup.getChildCount();
    for (int j = 0; j < i; j++) {
      View localView1;
      View localView = paramViewGroup.getChildAt(j);
      // A nested match wins over siblings, which gives a depth-first order.
      if ((localView instanceof ViewGroup) && ((localView1 = findVideoView((ViewGroup)localView)) != null)) {
        return localView1;
      }
      if ((localView instanceof SurfaceView)) {
        return localView;
      }
      // TextureView is considered only when the class exists at runtime.
      if ((this.hasTextureView) && ((localView instanceof TextureView))) {
        return localView;
      }
    }
    return null;
  }
  
  private static boolean supportsTextureView()
  {
    try
    {
      // Probing by name avoids linking TextureView directly, so this also runs on platforms that
      // lack the class.
      Class.forName("android.view.TextureView");
      return true;
    }
    catch (ClassNotFoundException e) {}
    return false;
  }
  
  @Override
  public final void onHiddenChanged(boolean paramBoolean)
  {
    super.onHiddenChanged(paramBoolean);
    if (this.videoView != null)
    {
      if (paramBoolean) {
        this.videoView.setVisibility(View.GONE);
        return;
      }
      this.videoView.setVisibility(View.VISIBLE);
    }
  }
  
  @Override
  @SuppressLint({"NewApi"})
  public final ViewGroup onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    ViewGroup localViewGroup = (ViewGroup)super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
    // A transparent background lets the video surface behind show through.
    localViewGroup.setBackgroundColor(0);
    // This must be set before the search, because findVideoView reads it.
    this.hasTextureView = supportsTextureView();
    this.videoView = findVideoView(localViewGroup);
    if (this.videoView == null) {
      return localViewGroup;
    }
    this.videoView.setBackgroundColor(0);
    VideoTouchListener localTouchListener = new VideoTouchListener(this);
    // TextureView returns early, because the surface holder format applies only to SurfaceView.
    if ((this.hasTextureView) && ((this.videoView instanceof TextureView))) {
      ((TextureView)this.videoView).setOnTouchListener(localTouchListener);
      return localViewGroup;
    }
    // Any view found that is not a TextureView is a SurfaceView, so this cast holds.
    SurfaceView localSurfaceView = (SurfaceView)this.videoView;
    // Format 3 is PixelFormat.RGB_888 on the surface holder.
    localSurfaceView.getHolder().setFormat(3);
    localSurfaceView.setOnTouchListener(localTouchListener);
    return localViewGroup;
  }
}
