package app.drone;

/**
 * Runs only to hand a runnable to the download task's handler; the runnable executes on that
 * handler's looper, the main thread.
 */
final class UiDispatchThread extends Thread
{
  private LoadTask task;
  private Runnable runnable;

  UiDispatchThread(LoadTask task, Runnable runnable)
  {
    this.task = task;
    this.runnable = runnable;
  }

  @Override
  public final void run()
  {
    // post returns at once; the runnable runs later on the handler's looper, not on this thread.
    this.task.handler.post(this.runnable);
  }
}
