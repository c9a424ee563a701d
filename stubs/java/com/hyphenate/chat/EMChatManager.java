// Plain stand-in (stubs/java) for the IM service SDK's chat manager, reached through
// EMClient.getInstance().chatManager() (the IM service is not rebuilt): it keeps the registered
// message listeners; no message ever arrives, so the unread count is 0.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.List;

public class EMChatManager {

    private final List<EMMessageListener> listeners = new ArrayList<>();

    EMChatManager() {
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    public int getUnreadMessageCount() {
        return 0;
    }
}
