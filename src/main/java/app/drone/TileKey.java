package app.drone;

import java.io.Serializable;

/**
 * Key made of a render theme and a scale factor.
 */
public final class TileKey implements Serializable {
	public final RenderThemeSource renderTheme;
	public final float scale;
	/**
	 * Fields are final, so the hash is computed once in the constructor.
	 */
	private final int hash;

	/**
	 * @param renderTheme
	 *            the rendertheme
	 * @param scale
	 *            the scale factor.
	 */
	public TileKey(final RenderThemeSource renderTheme, final float scale) {
		super();
		this.renderTheme = renderTheme;
		this.scale = scale;

		// precompute the hash
		int h = 7;
		// A null theme hashes as 0, matching the null handling in equals.
		h = 31 * h + ((renderTheme == null) ? 0 : renderTheme.hashCode());
		// Uses the float bits, as equals does, so equal keys always share a hash; 0.0 and -0.0
		// differ.
		h = h * 31 + Float.floatToIntBits(this.scale);
		hash = h;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof TileKey))
			return false;
		TileKey other = (TileKey) o;
		if (renderTheme == null) {
			if (other.renderTheme != null)
				return false;
		} else if (!renderTheme.equals(other.renderTheme))
			return false;
		if (Float.floatToIntBits(scale) != Float.floatToIntBits(other.scale))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return hash;
	}
}
