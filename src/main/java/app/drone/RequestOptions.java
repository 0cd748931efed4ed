package app.drone;

public final class RequestOptions {
  final StyleSheet request;
  final Point2D callback;
  final boolean flag;
  final float scale;

  RequestOptions(StyleSheet request, Point2D callback) {
    // Defaults to flag false and scale 0.
    this(request, callback, false, 0);
  }

  public RequestOptions(StyleSheet request,
      Point2D callback,
      boolean flag,
      float scale) {
    this.request = request;
    this.callback = callback;
    this.flag = flag;
    this.scale = scale;
  }
}
