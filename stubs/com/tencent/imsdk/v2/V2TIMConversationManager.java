/*
 * Stand-in for the IM SDK's conversation manager (the IM SDK is not served by any registry): the
 * conversations that V2TIMManager keeps.
 */
package com.tencent.imsdk.v2;

public class V2TIMConversationManager {
    public void getConversation(String conversationID, V2TIMValueCallback<V2TIMConversation> callback) {
        V2TIMManager server = V2TIMManager.getInstance();
        V2TIMConversation conversation = server.loginUser == null ? null : server.findConversation(conversationID);
        if (conversation == null) {
            callback.onError(V2TIMManager.ERR_NOT_FOUND, "no conversation " + conversationID);
        } else {
            callback.onSuccess(conversation);
        }
    }
}
