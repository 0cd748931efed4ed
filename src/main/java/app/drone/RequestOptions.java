package app.drone;

public final class RequestOptions {
  final Animatable request;
  final Point2D arrow;
  final boolean flag;
  final float scale;

  RequestOptions(Animatable request, Point2D arrow) {
    // Defaults to flag false and scale 0.
    this(request, arrow, false, 0);
  }

  public RequestOptions(Animatable request,
      Point2D arrow,
      boolean flag,
      float scale) {
    this.request = request;
    this.arrow = arrow;
    this.flag = flag;
    this.scale = scale;
  }
}
