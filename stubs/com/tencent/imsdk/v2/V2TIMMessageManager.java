/*
 * Stand-in for the IM SDK's message manager (the IM SDK is not served by any registry): the
 * history and read state of the conversations that V2TIMManager keeps.
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMMessageManager {
    private final V2TIMManager server = V2TIMManager.getInstance();

    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        if (server.loginUser == null) {
            callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        callback.onSuccess(page(server.conversation(server.loginUser, "c2c_" + userID), count, lastMsg));
    }

    public void getGroupHistoryMessageList(String groupID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        if (server.loginUser == null || !server.groups.containsKey(groupID)) {
            callback.onError(server.loginUser == null ? V2TIMManager.ERR_NOT_LOGGED_IN : V2TIMManager.ERR_NOT_FOUND, "no group " + groupID);
            return;
        }
        callback.onSuccess(page(server.conversation("", "group_" + groupID), count, lastMsg));
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        if (server.loginUser == null) {
            callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        server.conversation(server.loginUser, "c2c_" + userID).unreadCount = 0;
        callback.onSuccess();
    }

    /** At most count messages, newest first, older than lastMsg when it is given. */
    private static List<V2TIMMessage> page(V2TIMConversation conversation, int count, V2TIMMessage lastMsg) {
        List<V2TIMMessage> messages = conversation.messages;
        List<V2TIMMessage> page = new ArrayList<>();
        int end = lastMsg == null ? messages.size() : messages.indexOf(lastMsg);
        for (int i = end - 1; i >= 0 && page.size() < count; i--) {
            page.add(messages.get(i));
        }
        return page;
    }
}
