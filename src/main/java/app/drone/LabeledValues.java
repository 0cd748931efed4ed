package app.drone;

/**
 * Holds a value array with its label and paint; no copies are made.
 */
public final class LabeledValues
{
  final double[] values;
  final String label;
  final Vertex paint;

  public LabeledValues(final double[] values, final String label, final Texture paint)
  {
    this.values = values;
    this.label = label;
    this.paint = paint;
  }
}
