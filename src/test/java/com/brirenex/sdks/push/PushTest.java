/*
 * Tests the push plugin through pushSdkEvent calls that carry "event" and "prama", and tests
 * PushServiceBridge directly. Each registration or change writes a line under XGPushManager's log
 * tag, and the tests read the last line for the access id and key, vendor ids, accounts, tags and
 * attributes. Local pushes are checked through Robolectric's NotificationManager after the main
 * looper is idled.
 */
package com.brirenex.sdks.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.brirenex.sdks.base.AppTestCase;
import com.tencent.android.tpush.XGPushManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;

public class PushTest extends AppTestCase {
    /**
     * The date is filled in through %s as yyyyMMdd, and the push is due at 08:30 on that date.
     */
    private static final String LOCAL_PUSH = "{\"type\":1,\"title\":\"Match\",\"content\":\"Starts now\",\"date\":\"%s\",\"hour\":\"08\",\"minutes\":\"30\",\"extr\":\"m1\",\"min_img\":\"icon\"}";

    private static void push(String event, String prama) throws Exception {
        // The field is spelled "prama" because that is the key the plugin reads.
        invoke("push", "pushSdkEvent", new JSONObject().put("event", event).put("prama", prama).toString());
    }

    private List<Notification> notifications() {
        // Idling the main looper delivers the posted notifications before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void initConfiguresBridgeSoRegisterPushGivesToken() throws Exception {
        push("registerPush", "");
        assertFalse(PushServiceBridge.Config.getToken().isEmpty());
        String stored = lastLog(XGPushManager.TAG);
        assertTrue(stored, stored.contains("access_id=1500000001"));
        assertTrue(stored.contains("access_key=push-access-key"));
        assertTrue(stored.contains("mi_app_id=xiaomi-app-id"));
        assertTrue(stored.contains("mz_app_key=meizu-app-key"));
        assertTrue(stored.contains("oppo_app_id=oppo-app-id"));
    }

    @Test
    public void startsWithoutAVendorKey() throws Exception {
        // The meta-data entry is removed and the app is restarted, so push init reads a manifest
        // without it.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("PUSH_MEIZU_ID");
        startApp();
        push("registerPush", "");
        // The pattern matches only mz_app_id followed directly by a comma or a closing brace, that
        // is, an empty value.
        assertTrue(lastLog(XGPushManager.TAG).matches(".*mz_app_id=[,}].*"));
    }

    @Test
    public void accountsAndTagsAreKeptApart() throws Exception {
        push("registerPush", "");
        push("upsertAccounts", "player-1");
        // A single account is stored under the key "0".
        assertTrue(lastLog(XGPushManager.TAG).contains("accounts={\"0\":\"player-1\"}"));
        push("clearAndAppendTags", "a,b,a");
        // "a,b,a" becomes [a, b]: duplicates are dropped and the first order is kept.
        assertTrue(lastLog(XGPushManager.TAG).contains("tags=[a, b]"));
        push("clearTags", "");
        assertFalse(lastLog(XGPushManager.TAG).contains("tags="));
        // Clearing the tags leaves the accounts as they were.
        assertTrue(lastLog(XGPushManager.TAG).contains("accounts={\"0\":\"player-1\"}"));
    }

    @Test
    public void upsertAttributesKeepsThemAndBadJsonSendsNothing() throws Exception {
        push("registerPush", "");
        push("upsertAttributes", "{\"level\":3}");
        // The number 3 is stored as the string "3".
        assertTrue(lastLog(XGPushManager.TAG).contains("attributes={\"level\":\"3\"}"));
        int count = logs(XGPushManager.TAG).size();
        push("upsertAttributes", "not json");
        // Unparseable attributes write no new log line.
        assertEquals(count, logs(XGPushManager.TAG).size());
        assertEquals("{\"success\":false}", invoke("push", "nosuch", "{}"));
    }

    @Test
    public void dueLocalPushIsShownAndMissingFieldAddsNothing() throws Exception {
        // A date in the past is shown at once; the second push has "title" renamed to "name", so
        // it adds nothing and the count stays at 1.
        push("createLocalPush", String.format(LOCAL_PUSH, "20200101"));
        push("createLocalPush", String.format(LOCAL_PUSH, "20200101").replace("\"title\"", "\"name\""));
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("Match", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Starts now", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void clearLocalPushsDropsThoseNotYetShown() throws Exception {
        // 86400000 ms is one day, so the push is set for tomorrow at 08:30.
        String tomorrow = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L));
        push("createLocalPush", String.format(LOCAL_PUSH, tomorrow));
        push("clearLocalPushs", "");
        // Two days of looper time pass its due time, so any push that was kept would have been
        // shown by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(2));
        assertEquals(0, notifications().size());
    }

    @Test
    public void tokenOnlyWhileRegistered() {
        PushServiceBridge.Manager.registerPush();
        assertFalse(PushServiceBridge.Config.getToken().isEmpty());
        PushServiceBridge.Manager.unregisterPush();
        // After unregistering, the token reads as the empty string.
        assertEquals("", PushServiceBridge.Config.getToken());
    }

    @Test
    public void configInitAppliesIdAndKeyOnlyTogether() {
        // A null key, or an id of 0, leaves the id and key from init in place; only a full pair
        // replaces them.
        PushServiceBridge.Config.init(5, null);
        PushServiceBridge.Config.init(0, "other-key");
        PushServiceBridge.Manager.registerPush();
        assertTrue(lastLog(XGPushManager.TAG).contains("access_id=1500000001"));
        assertTrue(lastLog(XGPushManager.TAG).contains("access_key=push-access-key"));
        PushServiceBridge.Config.init(5, "other-key");
        PushServiceBridge.Manager.registerPush();
        assertTrue(lastLog(XGPushManager.TAG).contains("access_id=5"));
        assertTrue(lastLog(XGPushManager.TAG).contains("access_key=other-key"));
    }
}
