/*
 * Bridges string-named commands to the ThinkingData analytics SDK. `invoke` dispatches on
 * `funcName`. `shushuInitDelay` builds the SDK from manifest meta-data, registers a Channel super
 * property and turns on auto-tracking. The other commands forward events, timed events and
 * user-property payloads, or copy the device id, distinct id and preset device properties into a
 * JSON reply. Each reply is a JSON string carrying a `success` flag, and `instance` is assigned
 * only by `initDelay`, so the tracking and query commands rely on `shushuInitDelay` having run
 * first.
 */
package com.brirenex.sdks.shushu;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.TDPresetProperties;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Plugins extends com.brirenex.sdks.base.Plugins {
    private static final  String TAG = "shushu";

    /**
     * Assigned only in initDelay, so it stays null until the shushuInitDelay command has been
     * invoked.
     */
    ThinkingAnalyticsSDK  instance = null;

    public Plugins() {
        super(TAG, 512);
    }

    @Override
    public void init(Context activity) {
        // Only delegates to the base class; SDK setup is deferred to initDelay, which runs on the
        // shushuInitDelay command.
        super.init(activity);
    }

    private void initDelay(Context activity) {
        Log.d(TAG, "call SHUSHU.init ================== start ");
        String      appid   = "";
        String      url     = "";
        String      channel = "";

        try {

            // Reads manifest meta-data through mActivity rather than the activity argument. If
            // NameNotFoundException is thrown, appid, url and channel stay empty strings and setup
            // continues with them.
            ApplicationInfo applicationInfo = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(),
                                                                                               PackageManager.GET_META_DATA);

            appid   = applicationInfo.metaData.getString("SHUSHU_APPID");
            url     = applicationInfo.metaData.getString("SHUSHU_SERVER_URL");
            channel = applicationInfo.metaData.getString("BUILD_CHANNEL");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The config and shared instance are built from whatever values the lookup produced, empty
        // or not.
        TDConfig config = TDConfig.getInstance(activity, appid, url);

        instance = ThinkingAnalyticsSDK.sharedInstance(config);

        if (instance != null) {
            // Calibrates SDK event time against this NTP server before the super property and
            // auto-tracking are set up.
            ThinkingAnalyticsSDK.calibrateTimeWithNtp("time.apple.com");
            // 创建 事件属性 对象
            JSONObject properties = new JSONObject();
            try {

                properties.put("Channel", channel);

                // The SDK attaches super properties to events tracked afterwards, so they carry
                // the build channel.
                instance.setSuperProperties(properties);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Auto-tracking is switched on only when an SDK instance was obtained.
            _enableAutoTrack();
        }
        Log.d(TAG, "call SHUSHU.init ================== ended ");
    }

    @Override
    public String invoke(String funcName, JSONObject job) {
        // For an unrecognised funcName, success stays false and result stays null, so the reply is
        // {"success":false}.
        boolean           success = false;
        JSONObject result  = null;

        switch (funcName) {
            case "shushuInitDelay":
                initDelay(mActivity);
                success = true;
                break;
            case "onCollectionUserProps": {
                // The payload's propType key selects the user-property operation; see
                // _trackPropertites.
                _trackPropertites(job);
                success = true;
            }
            break;
            case "onCollectionEvent": {
                // optString yields an empty string when name is missing, so the event is then
                // tracked under an empty name.
                String event = job.optString("name");
                // The whole payload, including its name key, is sent as the event's properties.
                _trackEvent(event, job);
                success = true;
            }
            break;
            case "onCollectionTimeEvent": {
                String event = job.optString("name");
                // Starts the SDK's timer for this event name; a later track of the same name
                // through onCollectionEvent carries the elapsed duration.
                _trackStart(event);
                success = true;
            }
            break;
            case "getDeviceID": {
                String distinctID = instance.getDeviceId();
                result = new JSONObject();
                try {
                    result.put("code", distinctID);
                    success = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A failed put still reports success as true, so the reply can lack the code
                    // key.
                    success = true;
                }
            }
            break;
            case "getDistinctID": {
                String distinctID = instance.getDistinctId();
                result = new JSONObject();
                try {
                    result.put("code", distinctID);
                    success = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    success = true;
                }
            }
            break;
            case "getTaInfo" : {
                TDPresetProperties taInfo = instance.getPresetProperties();
                result = new JSONObject();
                try {
                    // Copies the SDK's preset device fields into the reply under the same key
                    // names.
                    result.put("bundle_id", taInfo.bundle_id);
                    result.put("carrier", taInfo.carrier);
                    result.put("device_id", taInfo.device_id);
                    result.put("device_model", taInfo.device_model);
                    result.put("manufacture", taInfo.manufacture);
                    result.put("network_type", taInfo.network_type);
                    result.put("os", taInfo.os);
                    result.put("os_version", taInfo.os_version);
                    result.put("screen_height", taInfo.screen_height);
                    result.put("screen_width", taInfo.screen_width);
                    result.put("system_language", taInfo.system_language);
                    result.put("zone_offset", taInfo.zone_offset);
                    success = true;
                } catch (Exception e) {
                    // Any exception still reports success; fields put before the failure stay in
                    // the reply.
                    success = true;
                }

            }
            break;
        }

        try {
            // Query commands already hold a result, so success is merged into it; otherwise a
            // one-key object is parsed from text, e.g. success true gives {"success":true}.
            if (result != null) {
                result.put("success", success);
            } else {
                result = new JSONObject(String.format("{\"%s\":%s}", "success", success ? "true" : "false"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result != null) {
            return result.toString();
        } else {
            // Reached only if building the fallback object itself failed.
            return "";
        }
    }


    /**
     * Requests automatic tracking of install, start, end, screen view, click and crash events.
     */
    private void _enableAutoTrack() {

        //设置您需要被自动追踪的事件类型
        List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
        instance.enableAutoTrack(eventTypeList);
    }

    private void _trackStart(String name) {
        instance.timeEvent(name);
    }

    private void _trackEvent(String name, JSONObject param) {
        instance.track(name, param);
    }

    private void _trackPropertites(JSONObject prop) {
        // propType is removed before forwarding, so the SDK sees only the real properties:
        // {"propType":"user_add","coins":5} reaches user_add as {"coins":5}. A missing propType
        // gives an empty string, which matches no case, so nothing is sent.
        String propName = prop.optString("propType");
        prop.remove("propType");

        switch (propName) {
            case "user_setOnce":
                instance.user_setOnce(prop);
                break;
            case "user_add":
                instance.user_add(prop);
                break;
            case "user_set":
                instance.user_set(prop);
                break;
            case "user_append":
                instance.user_append(prop);
                break;
            case "user_unset":
                // user_unset takes one property name from the name key instead of the whole
                // object.
                String propNameUnset = prop.optString("name");
                instance.user_unset(propNameUnset);
                break;
            case "user_login": {
                try {
                    String account = prop.optString("accountId");
                    // Any exception from reading the account or logging in is swallowed, and
                    // invoke still reports success.
                    if (account != null) instance.login(account);
                } catch (Exception e) {

                }

            }
            break;
        }

    }

}
