package app.drone;

/**
 * Holds a value array with its label and vertex metadata; no copies are made.
 */
public final class LabeledValues
{
  final double[] values;
  final String label;
  final Vertex meta;

  public LabeledValues(final double[] values, final String label, final Texture meta)
  {
    this.values = values;
    this.label = label;
    this.meta = meta;
  }
}
