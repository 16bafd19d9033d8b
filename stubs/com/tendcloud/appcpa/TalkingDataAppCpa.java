/*
 * Stand-in for TalkingData's ad tracking SDK (not served by any registry; its server can't be
 * had). It builds the record that its server would receive and writes it to the log under the tag
 * "TalkingData" in place of sending it. Nothing is recorded before init.
 */
package com.tendcloud.appcpa;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkingDataAppCpa {
    public static final String TAG = "TalkingData";

    private static String appId = null;
    private static String channel = null;
    private static String packageName = null;

    public static void init(Context context, String id, String channelId) {
        appId = id;
        channel = channelId;
        packageName = context.getPackageName();
        send("init");
    }

    public static void onRegister(String accountId) {
        send("register", "accountId", accountId);
    }

    public static void onLogin(String accountId) {
        send("login", "accountId", accountId);
    }

    /** amount is in cents. */
    public static void onPay(String accountId, String orderId, int amount, String currencyType, String payType) {
        send("pay", "accountId", accountId, "orderId", orderId, "amount", amount, "currencyType", currencyType, "payType", payType);
    }

    public static void onCustEvent1() {
        send("custEvent1");
    }

    public static void onCustEvent2() {
        send("custEvent2");
    }

    public static void onCustEvent3() {
        send("custEvent3");
    }

    public static void onCustEvent4() {
        send("custEvent4");
    }

    public static void onCustEvent5() {
        send("custEvent5");
    }

    public static void onCustEvent6() {
        send("custEvent6");
    }

    public static void onCustEvent7() {
        send("custEvent7");
    }

    public static void onCustEvent8() {
        send("custEvent8");
    }

    public static void onCustEvent9() {
        send("custEvent9");
    }

    public static void onCustEvent10() {
        send("custEvent10");
    }

    /** keysAndValues: a key, then its value, and so on. */
    private static void send(String event, Object... keysAndValues) {
        if (appId == null) {
            return;
        }
        JSONObject record = new JSONObject();
        try {
            record.put("appId", appId).put("channel", channel).put("package", packageName)
                    .put("event", event).put("time", System.currentTimeMillis());
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                record.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, record.toString());
    }
}
