/*
 * Stand-in for ThinkingData's analytics SDK (not served by any registry; its server can't be had).
 * It builds the record that its server would receive and writes it to the log under the tag
 * "ThinkingAnalytics" in place of sending it, and keeps the user profile that the records make.
 */
package cn.thinkingdata.android;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsSDK {
    public static final String TAG = "ThinkingAnalytics";

    public enum AutoTrackEventType {
        APP_INSTALL, APP_START, APP_END, APP_VIEW_SCREEN, APP_CLICK, APP_CRASH
    }

    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();

    private final TDConfig config;
    private final JSONObject superProperties = new JSONObject();
    private final JSONObject userProfile = new JSONObject();
    private final Map<String, Long> eventStarts = new HashMap<>();
    private String accountId = null;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK instance = instances.get(config.appId);
        if (instance == null) {
            instance = new ThinkingAnalyticsSDK(config);
            instances.put(config.appId, instance);
        }
        return instance;
    }

    /** Records the time servers; this device's clock is taken as it is. */
    public static void calibrateTimeWithNtp(String... ntpServers) {
        Log.i(TAG, "time servers " + Arrays.toString(ntpServers));
    }

    public void setSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
    }

    /**
     * Only writes the list to the log, unlike ThinkingData's SDK, which then records install,
     * start, end and other events by itself; this stub records none of them.
     */
    public void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
        Log.i(TAG, "auto track " + eventTypes);
    }

    public void timeEvent(String eventName) {
        eventStarts.put(eventName, SystemClock.elapsedRealtime());
    }

    public void track(String eventName, JSONObject properties) {
        JSONObject all = merge(merge(new JSONObject(), superProperties), properties);
        Long start = eventStarts.remove(eventName);
        if (start != null) {
            put(all, "#duration", (SystemClock.elapsedRealtime() - start) / 1000.0);
        }
        JSONObject record = record("track", all);
        put(record, "#event_name", eventName);
        Log.i(TAG, record.toString());
    }

    public void user_set(JSONObject properties) {
        merge(userProfile, properties);
        sendUser("user_set", properties);
    }

    public void user_setOnce(JSONObject properties) {
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!userProfile.has(key)) {
                put(userProfile, key, properties.opt(key));
            }
        }
        sendUser("user_setOnce", properties);
    }

    public void user_add(JSONObject properties) {
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            put(userProfile, key, userProfile.optDouble(key, 0) + properties.optDouble(key, 0));
        }
        sendUser("user_add", properties);
    }

    public void user_append(JSONObject properties) {
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONArray list = userProfile.optJSONArray(key);
            if (list == null) {
                list = new JSONArray();
                put(userProfile, key, list);
            }
            JSONArray added = properties.optJSONArray(key);
            if (added == null) {
                list.put(properties.opt(key));
            }
            for (int i = 0; added != null && i < added.length(); i++) {
                list.put(added.opt(i));
            }
        }
        sendUser("user_append", properties);
    }

    public void user_unset(String property) {
        userProfile.remove(property);
        JSONObject properties = new JSONObject();
        put(properties, property, 0);
        sendUser("user_unset", properties);
    }

    public void login(String loginId) {
        accountId = loginId;
    }

    /** Made once on this device and kept in the app's preferences. */
    public String getDeviceId() {
        SharedPreferences preferences = config.context.getSharedPreferences("thinkingdata", 0);
        String deviceId = preferences.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString("device_id", deviceId).apply();
        }
        return deviceId;
    }

    public String getDistinctId() {
        return accountId != null ? accountId : getDeviceId();
    }

    public TDPresetProperties getPresetProperties() {
        return new TDPresetProperties(config.context, getDeviceId());
    }

    private void sendUser(String type, JSONObject properties) {
        Log.i(TAG, record(type, properties).toString());
        Log.i(TAG, "profile " + userProfile);
    }

    private JSONObject record(String type, JSONObject properties) {
        JSONObject record = new JSONObject();
        put(record, "#type", type);
        put(record, "#app_id", config.appId);
        put(record, "#server_url", config.serverUrl);
        put(record, "#time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
        put(record, "#distinct_id", getDistinctId());
        put(record, "#account_id", accountId);
        put(record, "properties", properties);
        return record;
    }

    private static JSONObject merge(JSONObject target, JSONObject source) {
        for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
            String key = keys.next();
            put(target, key, source.opt(key));
        }
        return target;
    }

    private static void put(JSONObject target, String key, Object value) {
        try {
            target.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
