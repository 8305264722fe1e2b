package com.easemob.chatuidemo.listener;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

/**
 * IM供应商的操作接口
 */
public interface MainProContactListener {
	//显示联系人
	void toContact(FragmentActivity context);
	//初始化联系人数据
	void initContactList(Context context,int index,ContactReqListCallback callback);
	//退出操作
	void exit(Context context);
}
