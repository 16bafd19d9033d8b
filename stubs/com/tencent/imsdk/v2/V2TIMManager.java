/*
 * Stand-in for the IM SDK (not served by any registry; its server can't be had): an in-memory IM
 * server in this process. It keeps the signed-in user, the profiles, the text messages of each
 * conversation and the groups with their members, and delivers a message whose receiver is the
 * signed-in user to the simple-message listeners.
 */
package com.tencent.imsdk.v2;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every callback here runs on the calling thread before the method returns, whereas the IM SDK
 * answers asynchronously, so code right after a call already sees the effects of its answer.
 */
public class V2TIMManager {
    static final int STATUS_LOGGED_IN = 1;
    static final int STATUS_LOGGED_OUT = 3;

    /**
     * These codes are small numbers of this stub's own; the IM SDK reports the same cases with
     * different codes, so code that compares against particular values sees other numbers here.
     */
    static final int ERR_SDK_NOT_INITIALIZED = 1;
    static final int ERR_NOT_LOGGED_IN = 2;
    static final int ERR_INVALID_PARAMETERS = 3;
    static final int ERR_NOT_FOUND = 4;
    static final int ERR_GROUP_EXISTS = 5;
    static final int ERR_NOT_GROUP_MEMBER = 6;
    static final int ERR_MEMBER_MUTED = 7;

    private static final V2TIMManager instance = new V2TIMManager();
    private static final V2TIMMessageManager messageManager = new V2TIMMessageManager();
    private static final V2TIMConversationManager conversationManager = new V2TIMConversationManager();
    private static final V2TIMGroupManager groupManager = new V2TIMGroupManager();

    private boolean initialized = false;
    String loginUser = null;
    private final Map<String, V2TIMUserFullInfo> profiles = new HashMap<>();
    /** Keyed by the owner's user id (none for a group), "/" and the conversation id. */
    private final Map<String, V2TIMConversation> conversations = new HashMap<>();
    final Map<String, V2TIMGroupInfo> groups = new HashMap<>();
    private final List<V2TIMSimpleMsgListener> simpleMsgListeners = new ArrayList<>();
    private V2TIMGroupListener groupListener = null;
    private int lastMessageNumber = 0;

    public static V2TIMManager getInstance() {
        return instance;
    }

    public static V2TIMMessageManager getMessageManager() {
        return messageManager;
    }

    public static V2TIMConversationManager getConversationManager() {
        return conversationManager;
    }

    public static V2TIMGroupManager getGroupManager() {
        return groupManager;
    }

    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        if (sdkAppID <= 0) {
            listener.onConnectFailed(ERR_INVALID_PARAMETERS, "invalid sdkAppID");
            return false;
        }
        initialized = true;
        listener.onConnecting();
        listener.onConnectSuccess();
        return true;
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (!initialized) {
            callback.onError(ERR_SDK_NOT_INITIALIZED, "sdk not initialized");
        } else if (userID == null || userID.isEmpty() || userSig == null || userSig.isEmpty()) {
            callback.onError(ERR_INVALID_PARAMETERS, "userID or userSig is empty");
        } else {
            // Any non-empty userSig is accepted without being checked, whereas the IM SDK has its
            // server verify the signature for userID and fails the login when it does not match.
            loginUser = userID;
            callback.onSuccess();
        }
    }

    public void logout(V2TIMCallback callback) {
        loginUser = null;
        callback.onSuccess();
    }

    public int getLoginStatus() {
        return loginUser != null ? STATUS_LOGGED_IN : STATUS_LOGGED_OUT;
    }

    public String getLoginUser() {
        return loginUser;
    }

    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        if (loginUser == null) {
            callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        info.userID = loginUser;
        // The whole stored profile is replaced by info, so fields never set become empty, whereas
        // the IM SDK changes only the fields that were set on info.
        profiles.put(loginUser, info);
        callback.onSuccess();
    }

    public void addSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        simpleMsgListeners.add(listener);
    }

    public void removeSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        simpleMsgListeners.remove(listener);
    }

    public void setGroupListener(V2TIMGroupListener listener) {
        groupListener = listener;
    }

    public String sendC2CTextMessage(String text, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        if (loginUser == null || userID == null || userID.isEmpty()) {
            callback.onError(loginUser == null ? ERR_NOT_LOGGED_IN : ERR_INVALID_PARAMETERS, "cannot send to " + userID);
            return null;
        }
        V2TIMMessage message = newMessage(text, null);
        V2TIMConversation mine = conversation(loginUser, "c2c_" + userID);
        V2TIMConversation theirs = conversation(userID, "c2c_" + loginUser);
        mine.messages.add(message);
        if (theirs != mine) {
            theirs.messages.add(message);
        }
        theirs.unreadCount++;
        callback.onSuccess(message);
        if (userID.equals(loginUser)) {
            for (V2TIMSimpleMsgListener listener : new ArrayList<>(simpleMsgListeners)) {
                listener.onRecvC2CTextMessage(message.msgID, profile(loginUser), text);
            }
        }
        return message.msgID;
    }

    public String sendGroupTextMessage(String text, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        V2TIMGroupInfo group = groups.get(groupID);
        if (loginUser == null || group == null || !group.members.containsKey(loginUser)) {
            callback.onError(loginUser == null ? ERR_NOT_LOGGED_IN : ERR_NOT_GROUP_MEMBER, "not a member of " + groupID);
            return null;
        }
        Long mutedUntil = group.mutedUntil.get(loginUser);
        if (mutedUntil != null && mutedUntil > System.currentTimeMillis()) {
            callback.onError(ERR_MEMBER_MUTED, "muted in " + groupID);
            return null;
        }
        V2TIMMessage message = newMessage(text, groupID);
        conversation("", "group_" + groupID).messages.add(message);
        // The sender is the only user signed in here, and a sender does not receive its own group
        // message: nobody is left to deliver it to.
        callback.onSuccess(message);
        return message.msgID;
    }

    public void createGroup(String groupType, String groupID, String groupName, V2TIMValueCallback<String> callback) {
        if (loginUser == null || groups.containsKey(groupID)) {
            callback.onError(loginUser == null ? ERR_NOT_LOGGED_IN : ERR_GROUP_EXISTS, "cannot create " + groupID);
            return;
        }
        groups.put(groupID, new V2TIMGroupInfo(groupID, groupType, groupName));
        enter(groupID);
        callback.onSuccess(groupID);
    }

    /** A group that does not exist yet is opened as a chat room by the first to join it. */
    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        if (loginUser == null || groupID == null || groupID.isEmpty()) {
            callback.onError(loginUser == null ? ERR_NOT_LOGGED_IN : ERR_INVALID_PARAMETERS, "cannot join " + groupID);
            return;
        }
        // The IM SDK instead fails the join when no group with this ID exists.
        if (!groups.containsKey(groupID)) {
            groups.put(groupID, new V2TIMGroupInfo(groupID, "AVChatRoom", groupID));
        }
        enter(groupID);
        callback.onSuccess();
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        V2TIMGroupInfo group = groups.get(groupID);
        V2TIMGroupMemberInfo member = group == null || loginUser == null ? null : group.members.remove(loginUser);
        if (member == null) {
            callback.onError(ERR_NOT_GROUP_MEMBER, "not a member of " + groupID);
            return;
        }
        if (groupListener != null) {
            groupListener.onMemberLeave(groupID, member);
        }
        callback.onSuccess();
    }

    private void enter(String groupID) {
        V2TIMGroupMemberInfo member = new V2TIMGroupMemberInfo(profile(loginUser));
        groups.get(groupID).members.put(loginUser, member);
        if (groupListener != null) {
            groupListener.onMemberEnter(groupID, Collections.singletonList(member));
        }
    }

    private V2TIMMessage newMessage(String text, String groupID) {
        V2TIMUserInfo sender = profile(loginUser);
        V2TIMMessage message = new V2TIMMessage();
        message.msgID = "msg-" + (++lastMessageNumber);
        message.sender = loginUser;
        message.nickName = sender.nickName;
        message.faceUrl = sender.faceUrl;
        message.timestamp = System.currentTimeMillis() / 1000;
        message.groupID = groupID;
        message.textElem = new V2TIMTextElem(text);
        return message;
    }

    private V2TIMUserInfo profile(String userID) {
        V2TIMUserInfo profile = profiles.get(userID);
        if (profile == null) {
            profile = new V2TIMUserFullInfo();
            profile.userID = userID;
        }
        return profile;
    }

    /** owner is "" for a group conversation, which all its members share. */
    V2TIMConversation conversation(String owner, String conversationID) {
        String key = owner + "/" + conversationID;
        V2TIMConversation conversation = conversations.get(key);
        if (conversation == null) {
            conversation = new V2TIMConversation(conversationID);
            conversations.put(key, conversation);
        }
        return conversation;
    }

    V2TIMConversation findConversation(String conversationID) {
        return conversations.get((conversationID.startsWith("group_") ? "" : loginUser) + "/" + conversationID);
    }
}
