/*
 * Drives the rangerAppLog plugin through AppTestCase's invoke and reads back what it sent as JSON
 * records logged under a_2.TAG. Each test starts after the delayed init, so the launch record is
 * already the newest one. record(n) counts back from the newest record, and the tests check how
 * each plugin call maps onto an event name and its params.
 */
package com.brirenex.sdks.rangerAppLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brirenex.sdks.base.AppTestCase;
import com.bytedance.applog.a_2;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class RangerAppLogTest extends AppTestCase {

    @Before
    public void initDelay() {
        invoke("rangerAppLog", "rangerAppLogInitDelay", "{}");
    }

    /**
     * fromLast 0 is the newest record and 1 the one before it. With three records, record(1)
     * parses index 3 - 1 - 1 = 1. With fewer than fromLast + 1 records, get throws.
     */
    private static JSONObject record(int fromLast) throws Exception {
        List<String> records = logs(a_2.TAG);
        return new JSONObject(records.get(records.size() - 1 - fromLast));
    }

    @Test
    public void initDelayStartsWithAppIdAndSettings() throws Exception {
        JSONObject launch = record(0);
        assertEquals("launch", launch.getString("event"));
        assertEquals("100001", launch.getString("app_id"));
        assertEquals("ranger", launch.getString("channel"));
        assertEquals("{\"b\":0,\"c\":true,\"i\":false,\"a\":true}", launch.getJSONObject("params").getJSONObject("settings").toString());
    }

    @Test
    public void resumeAndPauseOpenAndCloseSession() throws Exception {
        // Only the last resume and pause are checked: their two records are the newest, with the
        // start before the end.
        controller.pause().resume().pause();
        assertEquals("session_start", record(1).getString("event"));
        assertEquals("session_end", record(0).getString("event"));
        assertEquals(record(1).getString("session_id"), record(0).getString("session_id"));
        assertEquals("org.cocos2dx.javascript.AppActivity", record(0).getJSONObject("params").getString("page"));
    }

    @Test
    public void userRegisterSendsRegisterEvent() throws Exception {
        invoke("rangerAppLog", "onUserRegister", "{\"name\":\"phone\"}");
        assertEquals("register", record(0).getString("event"));
        // The request's name arrives as method, and is_success is set true although the request
        // gave none.
        assertEquals("{\"method\":\"phone\",\"is_success\":true}", record(0).getJSONObject("params").toString());
    }

    @Test
    public void payResultSendsPurchaseEvent() throws Exception {
        invoke("rangerAppLog", "onPayResult", "{\"success\":2,\"orderId\":\"o-3\",\"name\":\"gems\",\"priceType\":\"CNY\",\"price\":12}");
        JSONObject params = record(0).getJSONObject("params");
        assertEquals("purchase", record(0).getString("event"));
        assertEquals("o-3", params.getString("content_id"));
        // A success value of 2 is not taken as success.
        assertFalse(params.getBoolean("is_success"));
        assertEquals(12, params.getInt("currency_amount"));
    }

    @Test
    public void postUserOnlyLogsAndUnknownNamesFail() {
        int count = logs(a_2.TAG).size();
        // postUser answers success yet adds no record; it only writes a line to the plugin's own
        // log.
        assertEquals("{\"success\":true}", invoke("rangerAppLog", "postUser", "{\"accountId\":\"a\"}"));
        assertEquals(count, logs(a_2.TAG).size());
        assertTrue(logs("rangerAppLog").contains("PLUGINS_FUNC_POST_USER: a"));
        // An unknown function name gives success false rather than an exception.
        assertEquals("{\"success\":false}", invoke("rangerAppLog", "nosuch", "{}"));
    }
}
