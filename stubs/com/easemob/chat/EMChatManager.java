package com.easemob.chat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Easemob IM SDK's chat manager (com.easemob.chat.EMChatManager), which can't be
 * had here: it keeps each conversation's messages by the other user's name, in memory.
 */
public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();

    private final Map<String, List<String>> conversations = new HashMap<String, List<String>>();

    public static EMChatManager getInstance() {
        return instance;
    }

    /** Empties the conversation with username; false when there was none. */
    public synchronized boolean clearConversation(String username) {
        // Nothing here ever adds to conversations, so this always returns false, unlike Easemob,
        // which clears stored messages.
        List<String> messages = conversations.get(username);
        if (messages == null) {
            return false;
        }
        messages.clear();
        return true;
    }
}
