/*
 * Drives the imtuikit plugin against an IM server that persists from test to test. It covers init
 * gating, login results, one-to-one and group sends, paged history with a cursor per conversation
 * that resets on logout, read marking and login status. Results come back either as
 * onAndroidNotify00 payloads, read through notified, or as handler answers to androidcallback00,
 * read through callback. Each test logs in as a new user before it calls anything that needs a
 * session.
 */
package com.brirenex.sdks.imtuikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brirenex.sdks.base.AppTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ImTuikitTest extends AppTestCase {
    // The IM server lives on from test to test: each test has its own users and groups.
    private final String me = "user-" + System.nanoTime();
    private final String group = "group-" + System.nanoTime();

    private static String im(String functionName, String params) {
        return invoke("imtuikit", functionName, params);
    }

    private void initAndLogin() {
        im("imInit", "{\"appId\":\"1400000001\"}");
        im("imLogin", "{\"userID\":\"" + me + "\",\"userSig\":\"sig\"}");
    }

    private static JSONObject notifiedJson(String name) throws Exception {
        return new JSONObject(notified("imtuikit", name));
    }

    /** The texts of the history page answered to the handler. */
    private static String page(String functionName, String params, int handler) throws Exception {
        // Every "}" gets the handler and a page size of 2 in front of it, so {"userID":"friend"}
        // becomes {"userID":"friend","handler":41,"count":2}.
        im(functionName, params.replace("}", ",\"handler\":" + handler + ",\"count\":2}"));
        // The answer's "code" is a string that holds a JSON array of message objects.
        JSONArray messages = new JSONArray(callback(handler).getJSONObject("params").getString("code"));
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < messages.length(); i++) {
            texts.append(messages.getJSONObject(i).getString("message")).append(' ');
        }
        // The texts are joined newest first, as in "m3 m2".
        return texts.toString().trim();
    }

    @Test
    public void initNotifiesAndOnlyThenAcceptsCalls() throws Exception {
        for (String name : new String[]{"imLogin", "sendOneMessage", "sendGroupMessage", "chatJoinGroup"}) {
            // Before init, each of these calls answers {"success":false}.
            assertEquals("{\"success\":false}", im(name, "{}"));
        }
        // imInit with the appId "none" answers with an empty string.
        assertEquals("", im("imInit", "{\"appId\":\"none\"}"));
        im("imInit", "{\"appId\":\"1400000001\"}");
        // A successful init notifies chatInit with {"init":"chatInit"}.
        assertEquals("chatInit", notifiedJson("chatInit").getString("init"));
        assertEquals("{\"success\":true}", im("imLogin", "{\"userID\":\"" + me + "\",\"userSig\":\"sig\"}"));
    }

    @Test
    public void loginNotifiesFailureAndSuccess() throws Exception {
        im("imInit", "{\"appId\":\"1400000001\"}");
        // An empty userSig produces a "fail" login notification.
        im("imLogin", "{\"userID\":\"" + me + "\",\"userSig\":\"\"}");
        assertEquals("fail", notifiedJson("chatLogin").getString("login"));
        im("imLogin", "{\"userID\":\"" + me + "\",\"userSig\":\"sig\"}");
        assertEquals("loginsuccess", notifiedJson("chatLogin").getString("login"));
    }

    @Test
    public void sendOneMessageNotifiesSentFailedAndReceived() throws Exception {
        initAndLogin();
        im("sendOneMessage", "{\"userID\":\"friend\",\"message\":\"hello\"}");
        JSONObject sent = notifiedJson("chatSendOneSuccess");
        assertEquals("friend", sent.getString("userID"));
        assertEquals("hello", sent.getString("message"));
        // The sent notification holds exactly four fields, two of which are userID and message.
        assertEquals(4, sent.length());
        im("sendOneMessage", "{\"userID\":\"\",\"message\":\"lost\"}");
        // An empty userID is reported as chatSendOneFail with a single field.
        assertEquals(1, notifiedJson("chatSendOneFail").length());
        im("sendOneMessage", "{\"userID\":\"" + me + "\",\"message\":\"note to self\"}");
        // A message sent to oneself also arrives as receiveOneMessage.
        assertEquals("note to self", notifiedJson("receiveOneMessage").getString("message"));
    }

    @Test
    public void joinGroupThenSendGroupMessage() throws Exception {
        initAndLogin();
        im("sendGroupMessage", "{\"groupID\":\"" + group + "\",\"message\":\"early\"}");
        // Sending to a group that has not been joined yields no success notification.
        assertNull(notified("imtuikit", "chatSendGroupSuccess"));
        im("chatJoinGroup", "{\"groupID\":\"" + group + "\",\"message\":\"hi all\"}");
        assertEquals("JoinGroupSuccess", notifiedJson("chatJoinGroup").getString("message"));
        im("sendGroupMessage", "{\"groupID\":\"" + group + "\",\"message\":\"hello group\"}");
        assertEquals(group, notifiedJson("chatSendGroupSuccess").getString("groupID"));
        assertEquals("hello group", notifiedJson("chatSendGroupSuccess").getString("message"));
    }

    @Test
    public void historyPagesContinueUntilLogout() throws Exception {
        initAndLogin();
        im("chatJoinGroup", "{\"groupID\":\"" + group + "\"}");
        im("chatJoinGroup", "{\"groupID\":\"" + group + "-2\"}");
        im("sendGroupMessage", "{\"groupID\":\"" + group + "-2\",\"message\":\"other\"}");
        for (String text : new String[]{"m1", "m2", "m3"}) {
            im("sendOneMessage", "{\"userID\":\"friend\",\"message\":\"" + text + "\"}");
            im("sendGroupMessage", "{\"groupID\":\"" + group + "\",\"message\":\"g" + text + "\"}");
        }
        String friend = "{\"userID\":\"friend\"}";
        // With two messages per page, the first page is "m3 m2" and the next continues from the
        // cursor with "m1".
        assertEquals("m3 m2", page("getOneHistory", friend, 41));
        assertEquals("m1", page("getOneHistory", friend, 42));
        assertEquals("gm3 gm2", page("getGroupHistory", "{\"groupID\":\"" + group + "\"}", 43));
        assertEquals("gm1", page("getGroupHistory", "{\"groupID\":\"" + group + "\"}", 44));
        // Each group pages with its own cursor.
        assertEquals("other", page("getGroupHistory", "{\"groupID\":\"" + group + "-2\"}", 47));

        // imLogout answers handler 45.
        im("imLogout", "{\"handler\":45}");
        assertEquals("logoutSuccess", callback(45).getJSONObject("params").getString("code"));
        initAndLogin();
        // After logging out and back in, paging starts again from the newest message.
        assertEquals("m3 m2", page("getOneHistory", friend, 46));
        assertEquals("gm3 gm2", page("getGroupHistory", "{\"groupID\":\"" + group + "\"}", 48));
        im("getGroupHistory", "{\"groupID\":\"unknown-room\",\"handler\":49}");
        // An unknown group is reported through the chatFrom notification as a quoted "fail|reason"
        // string.
        assertEquals("\"GetGroupHistoryMessageListFail|no group unknown-room\"", notified("imtuikit", "chatFrom"));
    }

    @Test
    public void markReadAndLoginStatusAnswerHandler() throws Exception {
        initAndLogin();
        im("markOneRead", "{\"handler\":51,\"userID\":\"friend\"}");
        assertEquals("markOneRead", callback(51).getJSONObject("params").getString("code"));
        im("imUserStatus", "{\"handler\":52}");
        // The status code is 1 while logged in and 3 after logout.
        assertEquals(1, callback(52).getJSONObject("params").getInt("code"));
        im("imLogout", "{}");
        im("imUserStatus", "{\"handler\":53}");
        assertEquals(3, callback(53).getJSONObject("params").getInt("code"));
        // A failed fetch answers the handler with the SDK's error code.
        im("getOneHistory", "{\"handler\":54,\"userID\":\"friend\"}");
        // The error code is in the callback's top-level "code", not in its params.
        assertEquals(2, callback(54).getInt("code"));
    }
}
