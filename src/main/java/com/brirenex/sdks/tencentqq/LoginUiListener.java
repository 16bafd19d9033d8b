/*
 * Turns the QQ login SDK's callbacks into replies for the JavaScript caller. Each listener holds
 * the caller's handler id and passes the outcome to the plugin with code 0 (complete), 1001
 * (error) or 1002 (cancel). It then calls onLoginCompleted so that another login can start.
 * onWarning sends nothing.
 */
package com.brirenex.sdks.tencentqq;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUiListener implements IUiListener {

    private int _handler;
    private Plugins _plugin;

    public LoginUiListener(JSONObject params, Plugins plugin) {
        // A missing "handler" key gives 0, because optInt falls back to 0.
        _handler = params.optInt("handler");
        this._plugin = plugin;
    }

    @Override
    public void onComplete(Object response) {
        _plugin.callbackJavascript(_handler, 0, (JSONObject) response);
        _plugin.onLoginCompleted(this);
    }

    @Override
    public void onError(UiError uiError) {
        JSONObject json = new JSONObject();
        try {
            json.put("errorCode", uiError.errorCode);
            json.put("errorMessage", uiError.errorMessage);
            json.put("errorDetail", uiError.errorDetail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _plugin.callbackJavascript(_handler, 1001, json);
        _plugin.onLoginCompleted(this);
    }

    @Override
    public void onCancel() {
        _plugin.callbackJavascript(_handler, 1002, null);
        _plugin.onLoginCompleted(this);
    }

    @Override
    public void onWarning(int i) {
    }
}
