package com.easemob.chatuidemo.activity;

import net.bratezo.activity.BaseActivity;

/**
 * The chat of one group (extras "chatType" 2, "groupId" and "from"); a launch target only.
 */
public class ChatGroupActivity extends BaseActivity {
}
