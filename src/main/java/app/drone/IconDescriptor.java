package app.drone;

/**
 * An image for a marker or ground overlay on the map service's map: the service's marker pin,
 * coloured by a hue (0..360), or its default image.
 */
public final class IconDescriptor {
	/** The pin's hue, or -1 for the default image. */
	public final float hue;

	/**
	 * Only package code builds these; hue is not range-checked here.
	 */
	IconDescriptor(float hue) {
		this.hue = hue;
	}
}
