package app.drone;

/**
 * Holds a value array with its label and vertex metadata; no copies are made.
 */
public final class LabeledValues
{
  final double[] values;
  final String label;
  final Vertex meta;

  public LabeledValues(final double[] values, final String label, final VertexImpl meta)
  {
    this.values = values;
    this.label = label;
    this.meta = meta;
  }
}
