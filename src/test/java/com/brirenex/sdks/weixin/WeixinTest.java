/*
 * Checks the weixin plugin with no WeChat app present, and the two entry Activities that carry
 * WeChat's answers back. Login answers go straight to the handler's callback. Pay answers are
 * passed on to the plugin's internalPurchaseFinish, which shows in the PluginsManager log. Both
 * Activities finish once they have handled an answer.
 */
package com.brirenex.sdks.weixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirenex.sdks.base.AppTestCase;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.cocos2dx.javascript.wxapi.WXEntryActivity;
import org.cocos2dx.javascript.wxapi.WXPayEntryActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class WeixinTest extends AppTestCase {

    @Test
    public void enableLoginIsFalseWithoutWeChat() {
        assertEquals("{\"success\":false}", invoke("weixin", "enableLogin", "{}"));
    }

    @Test
    public void loginAndPayAnswerNotInstalled() throws Exception {
        invoke("weixin", "doLogin", "{\"handler\":3}");
        invoke("weixin", "doPay", "{\"handler\":4}");
        for (int handler = 3; handler <= 4; handler++) {
            // Without WeChat installed, login and pay both answer 1003 at once.
            assertEquals(1003, callback(handler).getInt("code"));
            assertEquals("wx not install", callback(handler).getJSONObject("params").getString("msg"));
        }
    }

    @Test
    public void loginAnswerReachesScriptThroughEntryActivity() throws Exception {
        invoke("weixin", "doLogin", "{\"handler\":5}");
        // The entry Activity is created after doLogin, so its answer goes to handler 5.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code";
        entry.onResp(resp);
        JSONObject answer = callback(5);
        assertEquals(0, answer.getInt("code"));
        assertEquals("wx-code", answer.getJSONObject("params").getString("code"));
        assertTrue(entry.isFinishing());

        // The same login is answered again, and callback(5) reads each later answer: user cancel
        // gives 1002 and auth denied gives 1001.
        resp.errCode = SendAuth.Resp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(resp);
        assertEquals(1002, callback(5).getInt("code"));
        resp.errCode = SendAuth.Resp.ErrCode.ERR_AUTH_DENIED;
        entry.onResp(resp);
        assertEquals(1001, callback(5).getInt("code"));
    }

    @Test
    public void payAnswerReachesPluginThroughPayEntryActivity() {
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        PayResp resp = new PayResp();
        resp.errCode = -1;
        resp.errStr = "failed";
        entry.onResp(resp);
        // The PayResp errCode and errStr arrive as code and msg.
        assertEquals("=================================invokePlugin weixin internalPurchaseFinish {\"code\":-1,\"msg\":\"failed\"} ",
                lastLog("PluginsManager"));
        assertTrue(entry.isFinishing());
    }
}
