/*
 * Checks the taptap plugin's moment calls against the TapMoment stub's log. Every call goes
 * through tapTapEvent with handler 21, so isOpen() reads the newest answer for that handler. The
 * plugin has already been initialised with the app's client id when a test begins.
 */
package com.brirenex.sdks.taptap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brirenex.sdks.base.AppTestCase;
import com.tapsdk.moment.TapMoment;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;

public class TapTapTest extends AppTestCase {

    private static void tap(String event, String prama) throws Exception {
        // Each call packs the event and its argument string into one JSON request.
        invoke("taptap", "tapTapEvent", new JSONObject().put("event", event).put("prama", prama).put("handler", 21).toString());
    }

    private static boolean isOpen() throws Exception {
        tap("isOpenMoment", "");
        return callback(21).getJSONObject("params").getBoolean("state");
    }

    @Test
    public void initReadsClientIdAndSetsCallback() throws Exception {
        assertEquals("init taptap-client-id", lastLog(TapMoment.TAG));
        tap("taptapFetchNotification", "");
        // The notification count of 0 comes through the onTaptapNotificationCount notify, not
        // through a callback.
        assertEquals("0", notified("taptap", "onTaptapNotificationCount"));
    }

    @Test
    public void momentOpensOnceAndClosesOnlyWhenOpen() throws Exception {
        tap("taptapCloseMoment", "");
        assertFalse(logs(TapMoment.TAG).contains("close"));
        tap("openMoment", "");
        tap("openMoment", "");
        // A second open while one is already open logs nothing.
        assertEquals(1, Collections.frequency(logs(TapMoment.TAG), "open"));
        assertTrue(isOpen());
        tap("taptapCloseMoment", "{\"title\":\"Leave?\",\"content\":\"Sure\"}");
        assertEquals("close, confirmed in a window: Leave? / Sure", lastLog(TapMoment.TAG));
        assertFalse(isOpen());
    }

    @Test
    public void oneKeyPublishPublishesContentAndImages() throws Exception {
        tap("taptapOneKeyPublish", "{\"content\":\"hi\",\"imgs\":[\"a.png\",\"b.png\"]}");
        assertEquals("publish hi [a.png, b.png]", lastLog(TapMoment.TAG));
        int count = logs(TapMoment.TAG).size();
        // An argument that is not JSON publishes nothing.
        tap("taptapOneKeyPublish", "not json");
        assertEquals(count, logs(TapMoment.TAG).size());
    }
}
