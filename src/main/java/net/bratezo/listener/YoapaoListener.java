/*
 * Nests a callback through which a dialog reports cancellation.
 */
package net.bratezo.listener;

public interface YoapaoListener {
	public interface DialogListener{
		public void cancel();
	}
}
