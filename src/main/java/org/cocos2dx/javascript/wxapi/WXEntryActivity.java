/*
 * Reads WEIXIN_APPID from the application's manifest meta-data, creates the WeChat API with it and
 * passes each delivered intent to that API, which calls back onReq or onResp. A response is turned
 * into JSON and forwarded through PluginsManager to a function of the "weixin" plugin, after which
 * the Activity finishes. The payment subclass reuses this setup and answer and overrides only
 * onResp.
 */
package org.cocos2dx.javascript.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.brirenex.sdks.base.PluginsManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat starts this Activity with its login answer, which is handed on to the weixin plugin.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = null;
        try {
            // If the package lookup fails, appId stays null and the API is still created, with a
            // null id.
            appId = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("WEIXIN_APPID");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        api = WXAPIFactory.createWXAPI(this, appId);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent that is being handled.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // An intent that WeChat did not send carries no answer.
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not answered here; the Activity only closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        JSONObject args = new JSONObject();
        try {
            // Only success casts to SendAuth.Resp, which yields {"code", "state"} for
            // loginSuccess; any other errCode is sent as {"errCode": n} to loginFailed.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                args.put("code", ((SendAuth.Resp) resp).code);
                args.put("state", ((SendAuth.Resp) resp).state);
                answer("loginSuccess", args);
            } else {
                args.put("errCode", resp.errCode);
                answer("loginFailed", args);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void answer(String functionName, JSONObject args) {
        // invokePlugin takes its params as a string, so the JSON is serialised before the Activity
        // finishes.
        PluginsManager.getInstance().invokePlugin("weixin", functionName, args.toString());
        finish();
    }
}
