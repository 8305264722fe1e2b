/*
 * Declares a callback with two no-argument hooks, show and dismiss.
 */
package com.easemob.chatuidemo.listener;

public interface ChatListListener {
	public void show();

	public void dismiss();
}
