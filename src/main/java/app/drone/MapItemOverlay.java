package app.drone;

/**
 * An overlay made of items that can be tapped one by one.
 */
public abstract class MapItemOverlay implements Overlay {

	/**
	 * @return the item at the given index.
	 */
	protected abstract TileDrawer createItem(int index);

	/**
	 * @return the number of items.
	 */
	public abstract int size();

	/**
	 * Called when the item at the given index is tapped.
	 */
	protected abstract boolean onTap(int index);
}
