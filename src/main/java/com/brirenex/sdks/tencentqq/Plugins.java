/*
 * Bridges JavaScript login requests to the QQ SDK. init creates the Tencent instance from the
 * QQ_APPID manifest entry. invoke schedules _login on the UI thread, which starts login with a new
 * LoginUiListener kept in mLoginUiListener. onActivityResult passes the returned result to that
 * listener; its callbacks reply through callbackJavascript and then clear the field via
 * onLoginCompleted. While the field is set, further login requests are dropped.
 */
package com.brirenex.sdks.tencentqq;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.tauth.Tencent;

import org.json.JSONObject;

public class Plugins extends com.brirenex.sdks.base.Plugins {

    private static final String TAG = "tencentqq";

    private Tencent mTencent = null;
    /**
     * Non-null only while a login is in progress; it serves both as the duplicate-login guard and
     * as the target for onActivityResult.
     */
    private LoginUiListener mLoginUiListener = null;

    public Plugins() {
        super(TAG, 1);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        Log.d(TAG, "call qq.init ================== start ");

        String appId = "";
        try {
            ApplicationInfo applicationInfo = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            appId = applicationInfo.metaData.getString("QQ_APPID");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mTencent = Tencent.createInstance(appId.trim(), context.getApplicationContext());

    }

    @Override
    public String invoke(String action, final JSONObject params) {
        // Only "doLogin" sets success, so any other action returns {"success":false}. The reply is
        // sent before login starts, and the login result arrives later through the handler
        // callback.
        boolean success = false;
        switch (action) {
            case "doLogin":
                final Plugins self = this;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        self._login(params);
                    }
                });
                success = true;
                break;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(String.format("{\"%s\":%s}", "success", success ? "true" : "false"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json != null ? json.toString() : "";
    }

    private void _login(JSONObject params) {
        // 不允许重复登录
        if (null != mLoginUiListener) {
            return;
        }

        if (null == mTencent) {
            // Without an SDK instance the request fails at once with 1001, and no listener is
            // stored, so the guard stays clear.
            callbackJavascript(params.optInt("handler"), 1001, null);
            return;
        }

        mLoginUiListener = new LoginUiListener(params, this);
        mTencent.logout(mActivity);
        mTencent.login(mActivity, "all", mLoginUiListener);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 11101: QQ login request code
        if (requestCode == 11101) {
            if (null != mTencent &&
                    null != mLoginUiListener) {
                Tencent.onActivityResultData(requestCode, resultCode, data, mLoginUiListener);
            }
        }
    }

    public void callbackJavascript(int handler, int code, JSONObject result) {
        callback(handler, code, result);
    }

    public void onLoginCompleted(LoginUiListener listener) {
        // Because of the identity check, a listener that is no longer current leaves the field
        // untouched.
        if (listener == mLoginUiListener) {
            mLoginUiListener = null;
        }
    }

}
