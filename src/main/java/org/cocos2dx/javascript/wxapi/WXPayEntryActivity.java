/*
 * Reuses the WeChat entry setup and turns every response, successful or not, into an
 * internalPurchaseFinish call that carries errCode as code and errStr as msg.
 */
package org.cocos2dx.javascript.wxapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat starts this Activity with its payment answer, which is handed on to the weixin plugin.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        JSONObject args = new JSONObject();
        try {
            args.put("code", resp.errCode);
            args.put("msg", resp.errStr);
            answer("internalPurchaseFinish", args);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
