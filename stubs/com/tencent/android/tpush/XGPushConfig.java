/*
 * Stand-in for the push SDK's settings (the push SDK is not served by any registry). Each setting
 * is kept in this app's preferences; the device token is there once the device is registered.
 * This device has no vendor push channel, so its token and type are empty.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {
    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("tpush", Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    private static void put(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    /** The settings live in the preferences, which need no setting up. */
    public static void init(Context context) {
    }

    public static String getOtherPushToken(Context context) {
        return "";
    }

    public static String getOtherPushType(Context context) {
        return "";
    }

    public static String getToken(Context context) {
        return preferences(context).getString("token", "");
    }

    /**
     * Only stored here; Tencent's push SDK turns on its debug logging with this.
     */
    public static void enableDebug(Context context, boolean enable) {
        put(context, "debug", enable);
    }

    public static void enableHuaweiV3Update(Context context, boolean enable) {
        put(context, "huawei_v3_update", enable);
    }

    public static void enableOppoNotification(Context context, boolean enable) {
        put(context, "oppo_notification", enable);
    }

    public static void enableOtherPush(Context context, boolean enable) {
        put(context, "other_push", enable);
    }

    public static void enablePullUpOtherApp(Context context, boolean enable) {
        put(context, "pull_up_other_app", enable);
    }

    public static void enableShowInMsg(Context context, boolean enable) {
        put(context, "show_in_msg", enable);
    }

    public static void setAccessId(Context context, long accessId) {
        preferences(context).edit().putLong("access_id", accessId).apply();
    }

    public static void setAccessKey(Context context, String accessKey) {
        put(context, "access_key", accessKey);
    }

    public static void setMiPushAppId(Context context, String appId) {
        put(context, "mi_app_id", appId);
    }

    public static void setMiPushAppKey(Context context, String appKey) {
        put(context, "mi_app_key", appKey);
    }

    public static void setMzPushAppId(Context context, String appId) {
        put(context, "mz_app_id", appId);
    }

    public static void setMzPushAppKey(Context context, String appKey) {
        put(context, "mz_app_key", appKey);
    }

    public static void setOppoPushAppId(Context context, String appId) {
        put(context, "oppo_app_id", appId);
    }

    public static void setOppoPushAppKey(Context context, String appKey) {
        put(context, "oppo_app_key", appKey);
    }

    public static void setNotificationChannelID(Context context, String channelId) {
        put(context, "channel_id", channelId);
    }

    public static void setNotificationChannelName(Context context, String channelName) {
        put(context, "channel_name", channelName);
    }
}
