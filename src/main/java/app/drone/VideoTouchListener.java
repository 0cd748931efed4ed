package app.drone;

import android.view.MotionEvent;
import android.view.View;

final class VideoTouchListener
  implements View.OnTouchListener {
  private VideoFragment fragment;

  VideoTouchListener(VideoFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    switch (event.getAction())
    {
      case MotionEvent.ACTION_DOWN:
        // On down, the parent may intercept only when interceptTouch is false.
        view.getParent().requestDisallowInterceptTouchEvent(this.fragment.interceptTouch);
        break;
      case MotionEvent.ACTION_UP:
        // On up, the flag is inverted, which undoes the restriction set on down.
        view.getParent().requestDisallowInterceptTouchEvent(this.fragment.interceptTouch ^ true);
        break;
      default:
        break;
    }
    // The event goes to the view itself; an event it takes is not handed to it a second time.
    return view.onTouchEvent(event);
  }
}
