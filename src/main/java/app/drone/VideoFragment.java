/*
 * Fragment that, after the base view is built, finds the first video surface in the tree. It makes
 * that surface and the root transparent and attaches a VideoTouchListener to the surface. The
 * listener reads interceptTouch to decide whether parents may take over touches. Hiding the
 * fragment switches the surface between GONE and VISIBLE.
 */
package app.drone;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PixelFormat;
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
  private View findVideoView(ViewGroup group) {
    int count = group.getChildCount();
    for (int j = 0; j < count; j++) {
      View nestedView;
      View child = group.getChildAt(j);
      // Nested groups are searched before the child is tested, so the first match in depth-first
      // order wins; a group without a match is skipped.
      if ((child instanceof ViewGroup) && ((nestedView = findVideoView((ViewGroup)child)) != null)) {
        return nestedView;
      }
      if ((child instanceof SurfaceView)) {
        return child;
      }
      if ((this.hasTextureView) && ((child instanceof TextureView))) {
        return child;
      }
    }
    return null;
  }
  
  private static boolean supportsTextureView()
  {
    try
    {
      // Loading the class by name tests for TextureView without referencing it directly, so older
      // platforms get false instead of an error.
      Class.forName("android.view.TextureView");
      return true;
    }
    catch (ClassNotFoundException e) {}
    return false;
  }
  
  @Override
  public final void onHiddenChanged(boolean hidden)
  {
    super.onHiddenChanged(hidden);
    // Before onCreateView, or when no surface was found, videoView is null and only the base class
    // reacts.
    if (this.videoView != null)
    {
      if (hidden) {
        this.videoView.setVisibility(View.GONE);
        return;
      }
      this.videoView.setVisibility(View.VISIBLE);
    }
  }
  
  @Override
  @SuppressLint({"NewApi"})
  public final ViewGroup onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    ViewGroup root = (ViewGroup)super.onCreateView(inflater, container, savedInstanceState);
    root.setBackgroundColor(Color.TRANSPARENT);
    // Must run before findVideoView, which accepts TextureViews only when this flag is set.
    this.hasTextureView = supportsTextureView();
    this.videoView = findVideoView(root);
    // Without a video view, the root is returned with no touch listener attached.
    if (this.videoView == null) {
      return root;
    }
    this.videoView.setBackgroundColor(Color.TRANSPARENT);
    VideoTouchListener touchListener = new VideoTouchListener(this);
    if ((this.hasTextureView) && ((this.videoView instanceof TextureView))) {
      ((TextureView)this.videoView).setOnTouchListener(touchListener);
      return root;
    }
    // Anything other than an accepted TextureView is a SurfaceView, since findVideoView returns
    // only those two kinds.
    SurfaceView surfaceView = (SurfaceView)this.videoView;
    surfaceView.getHolder().setFormat(PixelFormat.RGB_888);
    surfaceView.setOnTouchListener(touchListener);
    return root;
  }
}
