/*
 * Stand-in for the push SDK's manager (the push SDK is not served by any registry; its server
 * can't be had). It does the work on this device: registration gives a token made once for this
 * device, the accounts, tags and attributes of the registered device are kept in this app's
 * preferences (each change is written to the log under the tag "XGPush"), and local notifications
 * are shown through Android's NotificationManager when their time comes.
 */
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class XGPushManager {
    public static final String TAG = "XGPush";

    public enum AccountType {
        UNKNOWN(0);

        private final int value;

        AccountType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static class AccountInfo {
        public int accountType;
        public String account;

        public AccountInfo(int accountType, String account) {
            this.accountType = accountType;
            this.account = account;
        }
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());
    /** Marks the local notifications not yet shown, so that they can be dropped together. */
    private static final Object PENDING = new Object();
    private static int nextNotificationId = 1;

    /**
     * Calls the callback on the caller's thread before returning, with no server, as do the
     * account, tag and attribute calls below; Tencent's push SDK answers only after its server
     * replies.
     */
    public static void registerPush(Context context, XGIOperateCallback callback) {
        SharedPreferences preferences = XGPushConfig.preferences(context);
        if (preferences.getLong("access_id", 0) == 0 || TextUtils.isEmpty(preferences.getString("access_key", null))) {
            callback.onFail(null, 10001, "access id or access key not set");
            return;
        }
        String deviceToken = preferences.getString("device_token", null);
        if (deviceToken == null) {
            deviceToken = UUID.randomUUID().toString().replace("-", "");
        }
        preferences.edit().putString("device_token", deviceToken).putString("token", deviceToken).apply();
        report(context, "registerPush");
        callback.onSuccess(deviceToken, 0);
    }

    public static void unregisterPush(Context context, XGIOperateCallback callback) {
        if (isRegistered(context, callback)) {
            XGPushConfig.preferences(context).edit().remove("token").apply();
            done(context, "unregisterPush", callback);
        }
    }

    public static void upsertAccounts(Context context, List<AccountInfo> accounts, XGIOperateCallback callback) {
        if (isRegistered(context, callback)) {
            Map<String, String> byType = new HashMap<>();
            for (AccountInfo info : accounts) {
                byType.put(String.valueOf(info.accountType), info.account);
            }
            upsert(context, "accounts", byType);
            done(context, "upsertAccounts", callback);
        }
    }

    public static void clearAccounts(Context context) {
        XGPushConfig.preferences(context).edit().remove("accounts").apply();
        report(context, "clearAccounts");
    }

    public static void clearAndAppendTags(Context context, String operateName, Set<String> tags, XGIOperateCallback callback) {
        if (isRegistered(context, callback)) {
            XGPushConfig.preferences(context).edit().putStringSet("tags", new HashSet<>(tags)).apply();
            done(context, operateName, callback);
        }
    }

    public static void clearTags(Context context) {
        XGPushConfig.preferences(context).edit().remove("tags").apply();
        report(context, "clearTags");
    }

    public static void upsertAttributes(Context context, String operateName, Map<String, String> attributes, XGIOperateCallback callback) {
        if (isRegistered(context, callback)) {
            upsert(context, "attributes", attributes);
            done(context, operateName, callback);
        }
    }

    public static void clearAttributes(Context context, String operateName, XGIOperateCallback callback) {
        if (isRegistered(context, callback)) {
            XGPushConfig.preferences(context).edit().remove("attributes").apply();
            done(context, operateName, callback);
        }
    }

    /** Returns the notification's id, or -1 when its date, hour or minute is not a valid time. */
    public static long addLocalNotification(Context context, final XGLocalMessage message) {
        long when;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
            format.setLenient(false);
            when = format.parse(message.date + message.hour + message.min).getTime();
        } catch (ParseException e) {
            Log.w(TAG, "local notification not added: " + e.getMessage());
            return -1;
        }
        final Context appContext = context.getApplicationContext();
        final int id = nextNotificationId++;
        long delay = Math.max(0, when - System.currentTimeMillis());
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                show(appContext, message, id);
            }
        }, PENDING, SystemClock.uptimeMillis() + delay);
        Log.i(TAG, "local notification " + id + " at " + message.date + message.hour + message.min);
        return id;
    }

    public static void clearLocalNotifications(Context context) {
        handler.removeCallbacksAndMessages(PENDING);
        Log.i(TAG, "local notifications cleared");
    }

    /**
     * Uses only the title, content, icon name and intent; type, ring, builder, action and badge
     * settings are ignored here, whereas Tencent's push SDK plays the ringtone when ring is 1.
     */
    private static void show(Context context, XGLocalMessage message, int id) {
        SharedPreferences preferences = XGPushConfig.preferences(context);
        String channelId = preferences.getString("channel_id", "tpush");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    preferences.getString("channel_name", "Notifications"), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = message.iconRes == null ? 0 : context.getResources().getIdentifier(message.iconRes, "drawable", context.getPackageName());
        builder.setContentTitle(message.title).setContentText(message.content).setAutoCancel(true)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon);
        if (message.intent != null) {
            // Opens the link that the notification carries.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(message.intent)).setPackage(context.getPackageName());
            builder.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(id, builder.build());
    }

    private static boolean isRegistered(Context context, XGIOperateCallback callback) {
        if (TextUtils.isEmpty(XGPushConfig.getToken(context))) {
            callback.onFail(null, 10002, "device not registered");
            return false;
        }
        return true;
    }

    /** Adds the entries to those kept under the key, replacing entries with the same name. */
    private static void upsert(Context context, String key, Map<String, String> entries) {
        SharedPreferences preferences = XGPushConfig.preferences(context);
        try {
            JSONObject stored = new JSONObject(preferences.getString(key, "{}"));
            for (Map.Entry<String, String> entry : entries.entrySet()) {
                stored.put(entry.getKey(), entry.getValue());
            }
            preferences.edit().putString(key, stored.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void done(Context context, String operation, XGIOperateCallback callback) {
        report(context, operation);
        callback.onSuccess(operation, 0);
    }

    private static void report(Context context, String operation) {
        Log.i(TAG, operation + " " + XGPushConfig.preferences(context).getAll());
    }
}
