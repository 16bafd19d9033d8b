/*
 * Stand-in for the AppLog SDK (not served by any registry; its server can't be had). The names are
 * those that the project calls. It builds the record that its server would receive and writes it
 * to the log under the tag "AppLog" in place of sending it. Before the start it records nothing.
 */
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class a_2 {
    public static final String TAG = "AppLog";

    private static boolean flag = false;
    private static k config = null;
    private static String packageName = null;
    private static String sessionId = null;
    private static long sessionStart = 0;

    /** A switch given before the start, kept with the start record. */
    public static void a(boolean value) {
        flag = value;
    }

    /** Starts the SDK with its settings. */
    public static void a(Context context, k settings) {
        config = settings;
        packageName = context.getPackageName();
        JSONObject params = new JSONObject();
        try {
            params.put("settings", settings.settings).put("a", flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onEvent("launch", params);
    }

    /** An activity is shown: a session starts. */
    public static void b(Activity activity) {
        if (config == null) {
            return;
        }
        sessionId = UUID.randomUUID().toString();
        sessionStart = SystemClock.elapsedRealtime();
        onEvent("session_start", page(activity, 0));
    }

    /** The activity is hidden: its session ends. */
    public static void c(Activity activity) {
        if (config == null || sessionId == null) {
            return;
        }
        onEvent("session_end", page(activity, SystemClock.elapsedRealtime() - sessionStart));
        sessionId = null;
    }

    private static JSONObject page(Activity activity, long duration) {
        JSONObject params = new JSONObject();
        try {
            params.put("page", activity.getClass().getName()).put("duration", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    public static void onEvent(String event, JSONObject params) {
        if (config == null) {
            return;
        }
        JSONObject record = new JSONObject();
        try {
            record.put("app_id", config.appId).put("channel", config.channel).put("package", packageName)
                    .put("session_id", sessionId).put("event", event).put("params", params)
                    .put("local_time_ms", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, record.toString());
    }
}
