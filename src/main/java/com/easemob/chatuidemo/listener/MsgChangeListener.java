/*
 * Declares a single-method callback that takes an int duration.
 */
package com.easemob.chatuidemo.listener;

public interface MsgChangeListener {
	public void onMsgChange(int duration);
}
