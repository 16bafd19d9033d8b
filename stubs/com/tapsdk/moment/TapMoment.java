/*
 * Stand-in for the TapTap moment SDK (the TapTap SDK and its community service are not served by
 * any registry). It shows no moment view: it reports the view as opened (30000) and closed (30100)
 * and the unread notification count (20000), of which there are none here.
 */
package com.tapsdk.moment;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Map;

public class TapMoment {
    public static final String TAG = "TapMoment";
    public static final int ORIENTATION_DEFAULT = -1;

    public interface TapMomentCallback {
        void onCallback(int code, String data);
    }

    private static TapMomentCallback callback;

    public static void init(Context context, String clientId) {
        Log.i(TAG, "init " + clientId);
    }

    public static void setCallback(TapMomentCallback momentCallback) {
        callback = momentCallback;
    }

    private static void report(int code, String data) {
        if (callback != null) {
            callback.onCallback(code, data);
        }
    }

    public static void open(int orientation) {
        Log.i(TAG, "open");
        report(30000, "");
    }

    public static void directlyOpen(int orientation, String page, Map<String, String> extras) {
        Log.i(TAG, "open " + page + " " + extras);
        report(30000, "");
    }

    public static void publish(int orientation, String[] imagePaths, String content) {
        Log.i(TAG, "publish " + content + " " + Arrays.toString(imagePaths));
        report(30000, "");
    }

    public static void fetchNotification() {
        // Nobody can post to this user here, so nothing is unread.
        report(20000, "0");
    }

    public static void close() {
        Log.i(TAG, "close");
        report(30100, "");
    }

    public static void closeWithConfirmWindow(String title, String content) {
        Log.i(TAG, "close, confirmed in a window: " + title + " / " + content);
        report(30100, "");
    }
}
