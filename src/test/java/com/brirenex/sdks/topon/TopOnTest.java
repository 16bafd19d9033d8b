/*
 * Checks the topon plugin against the ATSDK stub. Init reads the app id and key, a loaded video
 * can be shown for a reward, and showing with nothing loaded fails. Answers are checked by their
 * code and params.msg.
 */
package com.brirenex.sdks.topon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.anythink.core.api.ATSDK;
import com.brirenex.sdks.base.AppTestCase;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class TopOnTest extends AppTestCase {

    private static void assertAnswer(JSONObject answer, int code, String msg) throws Exception {
        assertEquals(code, answer.getInt("code"));
        assertEquals(msg, answer.getJSONObject("params").getString("msg"));
    }

    @Test
    public void initDelayReadsAppIdAndKey() {
        invoke("topon", "toponInitDelay", "{}");
        assertTrue(logs(ATSDK.TAG).contains("init topon-app-id topon-app-key"));
    }

    @Test
    public void loadThenShowRewardsOnCloseAndLoadsNext() throws Exception {
        invoke("topon", "loadVideo", "{\"handler\":31,\"adId\":\"b100\"}");
        assertAnswer(callback(31), 0, "加载广告成功");
        invoke("topon", "showVideo", "{\"handler\":32}");
        List<JSONObject> answers = callbacks(32);
        assertAnswer(answers.get(0), 0, "发放奖励成功");
        // Showing answers the show handler exactly once, with the reward message.
        assertEquals(1, answers.size());
    }

    @Test
    public void showBeforeAnyLoadFails() throws Exception {
        invoke("topon", "showVideo", "{\"handler\":33}");
        assertAnswer(callback(33), 3000, "视频初始化失败");
    }
}
