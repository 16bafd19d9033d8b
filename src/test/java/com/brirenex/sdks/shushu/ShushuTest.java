/*
 * Checks the shushu plugin, which forwards game calls to the ThinkingAnalyticsSDK stub and is read
 * back through that stub's log under its TAG. answer() asserts that the plugin reported success
 * and hands back its JSON. lastRecord() parses the newest logged event, and userProps() parses the
 * profile that the stub logs after a user-property call. Every test but the first runs
 * shushuInitDelay before anything else, since the calls are checked against what init set up.
 */
package com.brirenex.sdks.shushu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.brirenex.sdks.base.AppTestCase;

import java.time.Duration;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

public class ShushuTest extends AppTestCase {
    private static final String TAG = ThinkingAnalyticsSDK.TAG;

    /**
     * Fails the test at once when success is false, so callers can read other keys without
     * checking it.
     */
    private static JSONObject answer(String functionName, String params) throws Exception {
        JSONObject answer = new JSONObject(invoke("shushu", functionName, params));
        assertTrue(answer.getBoolean("success"));
        return answer;
    }

    private static JSONObject lastRecord() throws Exception {
        return new JSONObject(lastLog(TAG));
    }

    /** The user profile after the user property call. */
    private static JSONObject userProps(String params) throws Exception {
        answer("onCollectionUserProps", params);
        // The profile is logged as text after a fixed "profile " prefix, which is cut off before
        // parsing.
        return new JSONObject(lastLog(TAG).substring("profile ".length()));
    }

    @Test
    public void callBeforeInitDelayAnswersEmpty() {
        // Before init the plugin returns an empty string, not a JSON answer, so invoke is used
        // here instead of answer().
        assertEquals("", invoke("shushu", "getDeviceID", "{}"));
    }

    @Test
    public void initDelayReadsIdUrlAndChannel() throws Exception {
        answer("shushuInitDelay", "{}");
        // Keys other than name travel as event properties, next to the Channel that init added.
        answer("onCollectionEvent", "{\"name\":\"win\",\"score\":3}");
        JSONObject record = lastRecord();
        assertEquals("track", record.getString("#type"));
        assertEquals("win", record.getString("#event_name"));
        assertEquals("shushu-app-id", record.getString("#app_id"));
        assertEquals("http://localhost:8991", record.getString("#server_url"));
        assertEquals("official", record.getJSONObject("properties").getString("Channel"));
        assertEquals(3, record.getJSONObject("properties").getInt("score"));
    }

    @Test
    public void timeEventThenEventCarriesDuration() throws Exception {
        answer("shushuInitDelay", "{}");
        answer("onCollectionTimeEvent", "{\"name\":\"stage\"}");
        // Robolectric's clock is moved on 2 s, so the event that ends the timing carries a
        // #duration of 2.0, within 0.01.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        answer("onCollectionEvent", "{\"name\":\"stage\"}");
        assertEquals(2.0, lastRecord().getJSONObject("properties").getDouble("#duration"), 0.01);
    }

    @Test
    public void userPropsFollowPropType() throws Exception {
        answer("shushuInitDelay", "{}");
        JSONObject profile = userProps("{\"propType\":\"user_set\",\"coins\":5}");
        assertEquals(5, profile.getInt("coins"));
        // propType chooses the operation and is not stored itself.
        assertFalse(profile.has("propType"));
        // user_setOnce keeps coins at 5 but adds the new club. user_add then makes 5 + 2 = 7.
        profile = userProps("{\"propType\":\"user_setOnce\",\"coins\":9,\"club\":\"red\"}");
        assertEquals(5, profile.getInt("coins"));
        assertEquals("red", profile.getString("club"));
        assertEquals(7, userProps("{\"propType\":\"user_add\",\"coins\":2}").getInt("coins"));
        // Appends accumulate: a, then b, gives [a, b]. user_unset removes the key that name holds.
        userProps("{\"propType\":\"user_append\",\"badges\":[\"a\"]}");
        assertEquals("[\"a\",\"b\"]", userProps("{\"propType\":\"user_append\",\"badges\":[\"b\"]}").getJSONArray("badges").toString());
        assertFalse(userProps("{\"propType\":\"user_unset\",\"name\":\"coins\"}").has("coins"));
        int count = logs(TAG).size();
        // An unknown propType logs nothing, yet the answer still reports success.
        answer("onCollectionUserProps", "{\"propType\":\"user_fly\",\"coins\":1}");
        assertEquals(count, logs(TAG).size());
    }

    @Test
    public void idsAndPresetInfo() throws Exception {
        answer("shushuInitDelay", "{}");
        String deviceId = answer("getDeviceID", "{}").getString("code");
        assertEquals(deviceId, answer("getDeviceID", "{}").getString("code"));
        // nanoTime makes the account differ from the distinct id that exists before login.
        String account = "account-" + System.nanoTime();
        assertNotEquals(account, answer("getDistinctID", "{}").getString("code"));
        answer("onCollectionUserProps", "{\"propType\":\"user_login\",\"accountId\":\"" + account + "\"}");
        assertEquals(account, answer("getDistinctID", "{}").getString("code"));
        JSONObject info = answer("getTaInfo", "{}");
        assertEquals("org.cocos2dx.javascript", info.getString("bundle_id"));
        assertEquals(deviceId, info.getString("device_id"));
        assertEquals("Android", info.getString("os"));
        // Preset info is read from the device, so the width must equal the Activity's display
        // width.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, info.getInt("screen_width"));
    }
}
