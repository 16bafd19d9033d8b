/*
 * Bridges a script layer to the IM SDK. invoke maps an action name and JSON args to an SDK call
 * and returns only whether that call was dispatched. Results arrive later through SDK callbacks,
 * which send JSON text to the script side through OnCallCocos or write it into the caller's params
 * for _handlerCallback. imInit must run first: its onConnectSuccess callback sets initSuccess,
 * which gates login, sending and joining, and it registers the message and group listeners.
 * History paging keeps one cursor message per user and one per group in two maps; each page
 * advances the cursor and Logout clears both maps. Several other public methods call the SDK but
 * report no result.
 */
package com.brirenex.sdks.imtuikit;

import android.content.Context;
import android.util.Log;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMTextElem;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the base plugin class, which supplies the name, notifyJavascript and _handlerCallback
 * that every reply in this class passes through.
 */
public class Plugins extends com.brirenex.sdks.base.Plugins {
    private Context context;
    private String jsonText;

    private String u3dCallback;
    private String u3dGameObject;
    private String TAG = "imtuikit";

    /**
     * Set true in onConnectSuccess. While it is false, invoke refuses imLogin, sendOneMessage,
     * sendGroupMessage and chatJoinGroup and returns success false.
     */
    private boolean initSuccess = false;
    private java.util.Map<String, String> receiveMap = new java.util.HashMap<>();
    /**
     * Per-user paging cursor for C2C history, keyed by the peer userID. It holds the last message
     * of the previous page, which is passed back as the start point of the next fetch. A missing
     * entry means the SDK is queried with no cursor.
     */
    private Map<String, V2TIMMessage> friendFindMaskMap = new java.util.HashMap<>();
    /**
     * When false, both history fetches return without querying. The C2C fetch then sends no reply,
     * and the group fetch sends an empty success string on chatFrom.
     */
    private boolean isAndAlsoHistoryMessage = true;

    /**
     * Per-group paging cursor for group history, keyed by groupID, like friendFindMaskMap. Logout
     * clears it too.
     */
    private Map<String, V2TIMMessage> groupFindMaskMap = new java.util.HashMap<>();

    private String _userId = "unknownUser";
    private boolean isLogin = false;
    private JSONObject loginParams = null;

    /**
     * Every event-style reply goes through here. A null cbName falls back to chatFrom. param must
     * already be JSON text: callers pass JSONObject strings or quoted literals such as
     * 'onConnecting'.
     */
    public void OnCallCocos(String param, String cbName) {
        if (cbName == null) {
            cbName = "chatFrom";
        }
        notifyJavascript(name, cbName, param);
    }

    /**
     * Registers under the name imtuikit, and 4096 is passed to the base constructor unchanged.
     */
    public Plugins() {
        super("imtuikit", 4096);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // The context is kept for initPlugin, so init must run before any imInit action.
        this.context = context;
    }

    private void initPlugin(String sdkAppID_string) {
        Log.d(TAG, "call imtuikit.init ================== start");
        V2TIMSDKConfig config = new V2TIMSDKConfig();
        config.setLogLevel(3);
        // A missing appId key gives an empty string, and an empty or non-numeric value makes
        // Integer.parseInt throw NumberFormatException. That exception propagates out of invoke
        // before initSDK is called.
        int sdkAppID = Integer.parseInt(sdkAppID_string);
        // initSDK returns at once. Connection progress comes back through this listener, whose
        // callbacks set the rest of the plugin's state.
        V2TIMManager.getInstance().initSDK(context, sdkAppID, config, new V2TIMSDKListener() {
            @Override
            public void onConnecting() {
                Log.d(TAG, "imtuikit 正在连接到腾讯云服务器");
                OnCallCocos("'onConnecting'", "chatFrom");
            }

            @Override
            public void onConnectSuccess() {
                // Only this callback makes the gated actions usable. A reconnect runs it again,
                // which resends chatInit and sets the group listener again.
                initSuccess = true;
                JSONObject message = new JSONObject();
                Log.d(TAG, "imtuikit 已经成功连接到腾讯云服务器");
                try {
                    message.put("init", "chatInit");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                OnCallCocos(message.toString(), "chatInit");
                // The null check keeps a single message listener registered across repeated
                // connects, so each incoming message is forwarded once. OnDestroy clears the
                // field, so the next connect registers a fresh listener.
                if (receiveListener == null) {
                    receiveListener = new V2TIMSimpleMsgListener() {

                        @Override
                        public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, String text) {
                            JSONObject message = new JSONObject();
                            super.onRecvGroupTextMessage(msgID, groupID, sender, text);
                            try {
                                message.put("msgID", msgID);
                                message.put("message", text);
                                // All puts share one try block. A JSONException stops the
                                // remaining puts, but the partly filled object is still sent.
                                message.put("userID", sender.getUserID());
                                message.put("userName", sender.getNickName());
                                message.put("userUrl", sender.getFaceUrl());
                                message.put("groupID", groupID);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            OnCallCocos(message.toString(), "receiveGroupMessage");
                        }

                        @Override
                        public void onRecvC2CTextMessage(String msgID, V2TIMUserInfo sender, String text) {
                            JSONObject message = new JSONObject();
                            super.onRecvC2CTextMessage(msgID, sender, text);
                            try {
                                message.put("msgID", msgID);
                                message.put("message", text);
                                message.put("userID", sender.getUserID());
                                message.put("userName", sender.getNickName());
                                message.put("userUrl", sender.getFaceUrl());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The C2C payload has the same keys as the group payload without
                            // groupID, and it is sent on receiveOneMessage.
                            OnCallCocos(message.toString(), "receiveOneMessage");
                        }
                    };
                    OnAddReceive(receiveListener);
                }
                // Set on every successful connect, after the message listener is in place.
                SetGroupListener();
            }

            @Override
            public void onConnectFailed(int code, String error) {
                // This failure is only logged. initSuccess keeps its previous value and no event
                // reaches the script side.
                Log.d(TAG, "imtuikit 连接腾讯云服务器失败");
            }

            @Override
            public void onKickedOffline() {
                Log.d(TAG, "imtuikit 当前用户被踢下线");
                JSONObject message = new JSONObject();
                // Sends an empty object, "{}", on the same onUserSigExpired event that ticket
                // expiry uses, so the two cases look identical to the script side.
                OnCallCocos(message.toString(), "onUserSigExpired");
            }

            @Override
            public void onUserSigExpired() {
                Log.d(TAG, "imtuikit 登录票据已经过期");
                JSONObject message = new JSONObject();
                OnCallCocos(message.toString(), "onUserSigExpired");
            }
        });

        Log.d(TAG, "call imtuikit.init ================== end ");
    }

    @Override
    public String invoke(String action, JSONObject args) {
        // Stays false for an unknown action, or when a gated action arrives before initSuccess is
        // set. True only means the call was dispatched, because every result comes back
        // asynchronously.
        boolean execStatus = false;
        switch (action) {
            case "imInit":
                initPlugin(args.optString("appId"));
                execStatus = true;
                break;
            case "imLogin":
                // Example: an imLogin sent before onConnectSuccess breaks out here. invoke returns
                // {"success":false} and no chatLogin event follows.
                if (!initSuccess) {
                    break;
                }
                Login(args.optString("userID"), args.optString("userSig"));
                execStatus = true;
                break;
            case "sendOneMessage":
                if (!initSuccess) {
                    break;
                }
                SendC2CTextMessage(args.optString("message"), args.optString("userID"));
                execStatus = true;
                break;
            case "sendGroupMessage":
                if (!initSuccess) {
                    break;
                }
                // optInt yields 0 when priority is missing, and the value is passed to the SDK
                // unchanged.
                SendGroupMessage(args.optString("message"), args.optString("groupID"), args.optInt("priority"));
                execStatus = true;
                break;
            case "chatJoinGroup":
                if (!initSuccess) {
                    break;
                }
                String message = args.optString("message");
                JoinGroup(args.optString("groupID"), message);
                execStatus = true;
                break;
            case "imLogout":
                // The ungated actions pass args itself along. Their callbacks write the result
                // into it under "code" before handing it to _handlerCallback.
                Logout(args);
                execStatus = true;
                break;
            case "imUserStatus":
                GetChatLoginStatus(args);
                execStatus = true;
                break;
            case "markOneRead":
                MarkC2CMessageAsRead(args, args.optString("userID"));
                execStatus = true;
                break;
            case "getOneHistory":
                getC2CHistoryMessageList(args, args.optString("userID"), args.optInt("count"));
                execStatus = true;
                break;
            case "getGroupHistory":
                GetGroupHistoryMessageList(args, args.optString("groupID"), args.optInt("count"));
                execStatus = true;
                break;
        }
        JSONObject jsonObject = null;
        try {
            // The reply is built by formatting and then parsing. Example: execStatus true formats
            // to {"success":true}, which is parsed and serialised again as the return value.
            String textTemple = "{\"%s\":%s}";
            jsonObject = new JSONObject(String.format(textTemple, "success", execStatus? "true":"false"));
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonObject!=null?jsonObject.toString():"";
    }

    /**
     * Replies on chatLogin with {"login":"loginsuccess"} or {"login":"fail"}. The SDK's error code
     * and text are not forwarded or logged.
     */
    public void Login(String userID, String userSig) {
        V2TIMManager.getInstance().login(userID, userSig, new V2TIMCallback() {
            // One result object per login call, filled by whichever callback fires. Both send it
            // on chatLogin.
            JSONObject result = new JSONObject();
            @Override
            public void onError(int i, String s) {
                try {
                    result.put("login", "fail");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                OnCallCocos(result.toString(), "chatLogin");
                Log.i(TAG, "登录失败:");
            }

            @Override
            public void onSuccess() {
                try {
                    result.put("login", "loginsuccess");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                OnCallCocos(result.toString(), "chatLogin");
            }
        });
    }

    public void Logout(final JSONObject params) {
        // Cleared before the logout request is sent, so the C2C and group cursors are dropped even
        // if logout then fails.
        friendFindMaskMap.clear();
        groupFindMaskMap.clear();
        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override
            public void onError(int i, String s) {
                Log.i(TAG, "登出:" + "logoutFail");
                // On failure the SDK code and text go to _handlerCallback, and params is left as
                // the caller sent it.
                _handlerCallback(params, i, s);
            }

            @Override
            public void onSuccess() {
                try {
                    // The outcome is written into the caller's params under "code" and returned
                    // through _handlerCallback with status 0.
                    params.put("code", "logoutSuccess");
                    _handlerCallback(params, 0, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "登出:" + "logoutSuccess");
            }
        });
    }

    /**
     * Runs synchronously. The SDK's current login status, an int, is written under "code" in the
     * caller's params and replaces any value already there.
     */
    public void GetChatLoginStatus(JSONObject params) {
        try {
            params.put("code", V2TIMManager.getInstance().getLoginStatus());
            _handlerCallback(params, 0, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the SDK's logged-in user ID directly. invoke has no action that maps to this method.
     */
    public String GetLoginUser() {
        return V2TIMManager.getInstance().getLoginUser();
    }

    /**
     * message is the text as the caller gave it. The success payload echoes that text instead of
     * reading it back from the SDK message.
     */
    public void SendGroupMessage(String message, String groupID, int priority) {
        V2TIMManager.getInstance().sendGroupTextMessage(message, groupID, priority, new V2TIMValueCallback<V2TIMMessage>() {
            JSONObject result = new JSONObject();
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                try {
                    result.put("msgID", v2TIMMessage.getMsgID());
                    result.put("groupID", v2TIMMessage.getGroupID());
                    result.put("message", message);
                    // The timestamp is sent as a string; for example, a timestamp of 42 is sent as
                    // "42".
                    result.put("ts", String.valueOf(v2TIMMessage.getTimestamp()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                OnCallCocos(result.toString(), "chatSendGroupSuccess");
            }

            @Override
            public void onError(int i, String s) {
                try {
                    // The failure payload carries only the SDK error text under sendGroupFail; the
                    // error code i is not included.
                    result.put("sendGroupFail", s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                OnCallCocos(result.toString(), "chatSendGroupFail");
            }
        });
    }

    /**
     * Works like SendGroupMessage for one-to-one text. It replies on chatSendOneSuccess or
     * chatSendOneFail with the same key layout, with userID in place of groupID.
     */
    public void SendC2CTextMessage(String text, final String userID) {
        V2TIMManager.getInstance().sendC2CTextMessage(text, userID, new V2TIMValueCallback<V2TIMMessage>() {
            JSONObject result = new JSONObject();
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                Log.d(TAG, "imtuikit 发送单聊消息成功");
                try {
                    result.put("msgID", v2TIMMessage.getMsgID());
                    // userID is the user the message was sent to, the conversation's id.
                    result.put("userID", userID);
                    result.put("message", text);
                    result.put("ts", String.valueOf(v2TIMMessage.getTimestamp()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                OnCallCocos(result.toString(), "chatSendOneSuccess");
            }

            @Override
            public void onError(int i, String s) {
                try {
                    result.put("sendOneFail", s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                OnCallCocos(result.toString(), "chatSendOneFail");
            }
        });
    }

    /**
     * Marks the conversation with userID as read. Success writes "markOneRead" under "code" in
     * params; failure passes the SDK code and text to _handlerCallback.
     */
    public void MarkC2CMessageAsRead(final JSONObject params, String userID) {
        V2TIMManager.getMessageManager().markC2CMessageAsRead(userID, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                try {
                    params.put("code", "markOneRead");
                    _handlerCallback(params, 0, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "imtuikit 设置单聊消息已读失败" + s);
                _handlerCallback(params, i, s);
            }
        });
    }

    /**
     * Seeds the group's cursor only when none is set. It fetches one message without a cursor and
     * keeps it as the starting point for GetGroupHistoryMessageList. An empty result leaves the
     * cursor null.
     */
    public void CheckHistoryMessage(final String groupID) {
        // A cursor already set by paging is kept, so this only seeds a group that has not been
        // fetched since the last Logout.
        if (groupFindMaskMap.get(groupID) == null) {
            V2TIMManager.getMessageManager().getGroupHistoryMessageList(groupID, 1, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
                @Override
                public void onError(int i, String s) {
                    Log.d(TAG, "imtuikit CheckHistoryMessageFail" + s);
                }

                @Override
                public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                    if (v2TIMMessages.size() > 0) {
                        groupFindMaskMap.put(groupID, v2TIMMessages.get(0));
                    }
                }
            });
        }
    }

    /**
     * Null until the first successful connect, and null again after OnDestroy.
     */
    public V2TIMSimpleMsgListener receiveListener;

    public void OnAddReceive(V2TIMSimpleMsgListener listener) {
        V2TIMManager.getInstance().addSimpleMsgListener(listener);
    }

    public void OnRemoveReceive(V2TIMSimpleMsgListener listener) {
        V2TIMManager.getInstance().removeSimpleMsgListener(listener);
    }

    /**
     * Both steps matter: the listener is unregistered, and the field is nulled because
     * onConnectSuccess only builds and adds a listener when the field is null.
     */
    public void OnDestroy() {
        if (receiveListener != null) {
            OnRemoveReceive(receiveListener);
            receiveListener = null;
        }
    }

    /**
     * content is the join request text, taken from the message arg. Success replies
     * {"message":"JoinGroupSuccess"} on chatJoinGroup. Failure is only logged, so the script side
     * receives no event.
     */
    public void JoinGroup(String groupID, final String content) {
        V2TIMManager.getInstance().joinGroup(groupID, content, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "imtuikit 加入群聊成功");
                JSONObject message = new JSONObject();
                try {
                    message.put("message", "JoinGroupSuccess");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                OnCallCocos(message.toString(), "chatJoinGroup");
            }

            @Override
            public void onError(int i, String s) {
                Log.d(TAG, "imtuikit JoinGroupFail 加入群聊失败" + s);
            }
        });
    }

    /**
     * Asks the SDK to leave groupID. Both callbacks are empty, so neither outcome is reported.
     */
    public void QuitGroup(String groupID, boolean isKick) {
        V2TIMManager.getInstance().quitGroup(groupID, new V2TIMCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int i, String s) {
            }
        });
    }

    /**
     * groupType, groupID and groupName go to the SDK unchanged. The created group's ID from
     * onSuccess is only logged.
     */
    public void CreateGroup(String groupType, String groupID, String groupName) {
        V2TIMManager.getInstance().createGroup(groupType, groupID, groupName, new V2TIMValueCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.d(TAG, "imtuikit CreateGroup 创建群聊成功" + s);
            }

            @Override
            public void onError(int i, String s) {
                Log.d(TAG, "imtuikit CreateGroup 创建群聊失败" + s);
            }
        });
    }

    /**
     * Looks up the conversation by id. Both callbacks are empty, so the conversation is not
     * returned.
     */
    public void GetConversation(String id) {
        V2TIMManager.getConversationManager().getConversation(id, new V2TIMValueCallback<V2TIMConversation>() {
            @Override
            public void onSuccess(V2TIMConversation v2TIMConversation) {

            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    /**
     * Loads one page of C2C history with userID. The page starts from that user's cursor in
     * friendFindMaskMap, or from no cursor on the first call.
     */
    public void getC2CHistoryMessageList(final JSONObject params, final String userID, int count) {
        V2TIMMessage v2TIMMessage = friendFindMaskMap.get(userID);
        // The cursor is read before this check, but a false flag still stops the fetch, and params
        // receives no reply.
        if (!isAndAlsoHistoryMessage) {
            return;
        }
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(userID, count, v2TIMMessage, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                Log.d(TAG, "imtuikit 获取单聊历史消息成功");
                List<Object> result = new ArrayList<>();
                for (int i = 0; i < v2TIMMessages.size(); i++) {
                    JSONObject cm = new JSONObject();
                    V2TIMMessage message = v2TIMMessages.get(i);
                    try {
                        cm.put("msgID", message.getMsgID());
                        java.util.Map<String,Object> map = new java.util.HashMap<String,Object>();
                        map.put("msgID",message.getMsgID());
                        map.put("userID",message.getSender());
                        V2TIMTextElem elem = message.getTextElem();
                        // A message without a text element is kept with an empty message string,
                        // so the page keeps the same number of entries the SDK returned.
                        String text = elem != null ? elem.getText() : "";
                        map.put("message",text);
                        map.put("userName",message.getNickName());
                        map.put("userUrl",message.getFaceUrl());
                        map.put("ts",String.valueOf(message.getTimestamp()));
                        result.add(map);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The last message of the page becomes the next cursor. Example: count 20
                    // returning 20 messages stores the twentieth, so the next call continues after
                    // it. An empty page leaves the cursor unchanged.
                    if (i == v2TIMMessages.size() - 1) {
                        friendFindMaskMap.put(userID, message);
                    }
                }

                try {
                    //将list转换为json数组
                    JSONArray jsonArray=new JSONArray(result);
                    // The array is stored as a string under "code", so the script side receives
                    // JSON text inside JSON and must parse it again. JSONArray wraps each Map as a
                    // JSON object.
                    params.put("code", jsonArray.toString());
                    _handlerCallback(params, 0, null);
                    Log.d(TAG, "imtuikit 返回单聊历史记录消息");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int i, String s) {
                // Errors go through _handlerCallback with the SDK code and text. The group fetch
                // reports its errors on chatFrom instead.
                _handlerCallback(params, i, s);
            }
        });
    }

    /**
     * Pages group history the same way the C2C fetch does, using groupFindMaskMap. Success replies
     * through _handlerCallback; the skip and error cases reply on chatFrom.
     */
    public void GetGroupHistoryMessageList(final JSONObject params, final String groupID, final int count) {
        Log.i(TAG, "获取群聊的历史消息" + groupID);
        V2TIMMessage curFindMessageIndex = groupFindMaskMap.get(groupID);
        if (curFindMessageIndex != null) {
            Log.d(TAG, "imtuikit curFindMessageIndex:" + curFindMessageIndex.getElemType() + " " + (curFindMessageIndex.getElemType() == 1 ? curFindMessageIndex.getTextElem().getText() : ""));
        }
        if (!isAndAlsoHistoryMessage) {
            Log.d(TAG, "imtuikit 无需再次拉取群聊历史");
            // Sends the quoted literal 'GetGroupHistoryMessageListSuccess|' with nothing after the
            // bar, and params receives no callback.
            OnCallCocos("'GetGroupHistoryMessageListSuccess|'", "chatFrom");
            return;
        }
        V2TIMManager.getMessageManager().getGroupHistoryMessageList(groupID, count, curFindMessageIndex, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onError(int i, String s) {
                Log.d(TAG, "imtuikit 获取群聊历史消息失败" + s);
                // JSONObject.quote turns the text into a JSON string literal. Example: the error
                // text timeout is sent as "GetGroupHistoryMessageListFail|timeout", quotes
                // included.
                OnCallCocos(JSONObject.quote("GetGroupHistoryMessageListFail|" + s), "chatFrom");
            }

            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                List<Object> result = new ArrayList<>();
                for (int i = 0; i < v2TIMMessages.size(); i++) {
                    V2TIMMessage v2TIMMessage = v2TIMMessages.get(i);
                    java.util.Map<String,Object> map = new java.util.HashMap<String,Object>();
                    map.put("msgID",v2TIMMessage.getMsgID());
                    map.put("userID",v2TIMMessage.getSender());
                    map.put("userName",v2TIMMessage.getNickName());
                    map.put("userUrl",v2TIMMessage.getFaceUrl());
                    V2TIMTextElem elem = v2TIMMessage.getTextElem();
                    String text = elem != null ? elem.getText() : "";
                    map.put("message",text);
                    map.put("groupID",v2TIMMessage.getGroupID());
                    // type is always "1" here, whatever the message's element type. Messages
                    // without text still appear, with an empty message.
                    map.put("type","1");
                    // Gives the same decimal string that String.valueOf produces in the C2C fetch.
                    map.put("ts",Long.valueOf(v2TIMMessage.getTimestamp()).toString());
                    result.add(map);

                    // Same cursor rule as the C2C fetch, for this group's cursor. An empty page
                    // leaves it unchanged.
                    if (i == v2TIMMessages.size() - 1) {
                        groupFindMaskMap.put(groupID, v2TIMMessages.get(i));
                    }
                }
                try {
                    //将list转换为json数组
                    JSONArray jsonArray=new JSONArray(result);
                    params.put("code", jsonArray.toString());
                    _handlerCallback(params, 0, null);
                    Log.d(TAG, "imtuikit 返回群聊历史记录消息");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Joins the IDs of the joined groups into one string, with an underscore after each. Example:
     * groups a and b give "a_b_".
     */
    public void GetJoinedGroupList() {
        Log.d(TAG, "imtuikit GetJoinedGroupList");
        V2TIMManager.getGroupManager().getJoinedGroupList(new V2TIMValueCallback<List<V2TIMGroupInfo>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfo> v2TIMGroupInfos) {
                String allGroup = "";
                for (int i = 0; i < v2TIMGroupInfos.size(); i++) {
                    allGroup += v2TIMGroupInfos.get(i).getGroupID() + "_";
                }
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }


    /**
     * Installs the group event listener, and each onConnectSuccess calls this again. The member
     * callbacks build lists of userID and userName maps from the SDK's member info; onMemberLeave
     * builds a single map that also holds the group.
     */
    public void SetGroupListener() {
        V2TIMManager.getInstance().setGroupListener(new V2TIMGroupListener() {
            @Override
            public void onMemberEnter(String s, List<V2TIMGroupMemberInfo> list) {
                List<Object> result = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    java.util.Map<String,Object> map = new java.util.HashMap<String,Object>();
                    map.put("userID",list.get(i).getUserID());
                    map.put("userName",list.get(i).getNickName());
                    result.add(map);
                }
            }

            @Override
            public void onMemberLeave(String s, V2TIMGroupMemberInfo v2TIMGroupMemberInfo) {
                java.util.Map<String,Object> map = new java.util.HashMap<String,Object>();
                map.put("userID",v2TIMGroupMemberInfo.getUserID());
                map.put("userName",v2TIMGroupMemberInfo.getNickName());
                // The key here is groupId, while the message payloads use groupID.
                map.put("groupId",s);
            }

            @Override
            public void onMemberKicked(String s, V2TIMGroupMemberInfo v2TIMGroupMemberInfo, List<V2TIMGroupMemberInfo> list) {
                List<Object> result = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    java.util.Map<String,Object> map = new java.util.HashMap<String,Object>();
                    map.put("userID",list.get(i).getUserID());
                    map.put("userName",list.get(i).getNickName());
                    result.add(map);
                }
            }

            @Override
            public void onGroupDismissed(String s, V2TIMGroupMemberInfo v2TIMGroupMemberInfo) {
                super.onGroupDismissed(s, v2TIMGroupMemberInfo);
            }

            @Override
            public void onReceiveJoinApplication(String s, V2TIMGroupMemberInfo v2TIMGroupMemberInfo, String s1) {

            }

            @Override
            public void onGrantAdministrator(String s, V2TIMGroupMemberInfo v2TIMGroupMemberInfo, List<V2TIMGroupMemberInfo> list) {
                List<Object> result = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    java.util.Map<String,Object> map = new java.util.HashMap<String,Object>();
                    map.put("userID",list.get(i).getUserID());
                    map.put("userName",list.get(i).getNickName());
                    result.add(map);
                }
            }

            @Override
            public void onRevokeAdministrator(String s, V2TIMGroupMemberInfo v2TIMGroupMemberInfo, List<V2TIMGroupMemberInfo> list) {
                List<Object> result = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    java.util.Map<String,Object> map = new java.util.HashMap<String,Object>();
                    map.put("userID",list.get(i).getUserID());
                    map.put("userName",list.get(i).getNickName());
                    result.add(map);
                }
            }

        });
    }

    /**
     * seconds is passed to the SDK unchanged. Both outcomes are only logged.
     */
    public void MuteGroupMember(String groupID, String userID, int seconds) {
        V2TIMManager.getGroupManager().muteGroupMember(groupID, userID, seconds, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "imtuikit 禁言成功");
            }

            @Override
            public void onError(int i, String s) {
                Log.d(TAG, "imtuikit 禁言失败");
            }
        });
    }

    public void GetJoinGroupTime(String groupID) {
        List<String> groupList = new ArrayList<>();
        // groupID is wrapped in a one-element list because getGroupsInfo takes a list of IDs.
        groupList.add(groupID);
        V2TIMManager.getGroupManager().getGroupsInfo(groupList, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                v2TIMGroupInfoResults.size();
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    /**
     * Builds a full profile with the nickname from userName, an empty face URL and self signature,
     * and fixed numeric allow type and gender. It then applies the profile with setSelfInfo, whose
     * callbacks are empty.
     */
    public void SetName(String userName, String face) {
        V2TIMUserFullInfo userInfo = new V2TIMUserFullInfo();
        userInfo.setNickname(userName);
        userInfo.setAllowType(0);
        userInfo.setFaceUrl("");
        userInfo.setSelfSignature("");
        userInfo.setGender(0);
        V2TIMManager.getInstance().setSelfInfo(userInfo, new V2TIMCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }
}
