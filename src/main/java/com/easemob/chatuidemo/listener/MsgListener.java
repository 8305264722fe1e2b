/*
 * Declares a single-method callback with no arguments or result.
 */
package com.easemob.chatuidemo.listener;

public interface MsgListener {
	public void onMsgEvent();
}
