package net.bratezo.widget;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {

	/**
	 * Gets the items count.
	 *
	 * @return the items count
	 */
	int getItemsCount();

	/**
	 * Gets the item.
	 *
	 * @param index
	 *            the item index
	 * @return the wheel view item
	 */
	String getItem(int index);

	/**
	 * Gets the maximum length.
	 *
	 * @return the maximum length
	 */
	int getMaximumLength();
}
