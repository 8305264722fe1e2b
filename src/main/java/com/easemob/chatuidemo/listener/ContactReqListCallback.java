/*
 * Declares a callback with two no-argument hooks, refreshList and onNetReqFinish.
 */
package com.easemob.chatuidemo.listener;

public interface ContactReqListCallback {
	public void refreshList();
	
	public void onNetReqFinish();
}
