/*
 * Stand-in for the IM SDK's conversation (the IM SDK is not served by any registry; V2TIMManager is the
 * in-memory IM server in its place).
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversation {
    final String conversationID;
    /** Oldest first. */
    final List<V2TIMMessage> messages = new ArrayList<>();
    int unreadCount = 0;

    V2TIMConversation(String conversationID) {
        this.conversationID = conversationID;
    }
}
