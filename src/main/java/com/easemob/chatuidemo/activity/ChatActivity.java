package com.easemob.chatuidemo.activity;

import net.bratezo.activity.BaseActivity;

/**
 * The chat with one user (extras "userId", the user's phone, and "from"); a launch target only.
 */
public class ChatActivity extends BaseActivity {
}
