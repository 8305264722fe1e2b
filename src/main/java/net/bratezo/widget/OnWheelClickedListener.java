package net.bratezo.widget;

/**
 * Wheel item click listener interface
 * <p>
 * Interface should be implemented to react on user's click on item view
 */
public interface OnWheelClickedListener {
	/**
	 * Callback method to be invoked when item clicked
	 * 
	 * @param wheel
	 *            the wheel view
	 * @param itemIndex
	 *            the index of clicked item
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
