/*
 * Connects JavaScript to the WeChat SDK for login and payment. init reads WEIXIN_APPID, creates
 * and registers the IWXAPI, and registers it again on each refresh broadcast. invoke starts a
 * login or payment request and returns at once. Results come back later as the "loginSuccess",
 * "loginFailed" and "internalPurchaseFinish" actions, which are answered against the params saved
 * from the matching request in loginParams or purchaseParams. Only one login and one payment
 * request are remembered at a time.
 */
package com.brirenex.sdks.weixin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Plugins extends com.brirenex.sdks.base.Plugins {

    private static final String TAG = "weixin";

    private static final int PERMISSIONS_REQUEST_STORAGE = 1;
    /**
     * Static, so all instances share it, and it keeps its previous value if the manifest lookup
     * throws.
     */
    private static String appId;
    private IWXAPI wxapi = null;
    private Context context = null;
    private JSONObject loginParams = null;
    private JSONObject purchaseParams;

    public Plugins() {
        super(TAG, 3);
    }

    @Override
    public void init(Context context) {
        super.init(context);

        Log.d(TAG, "call weixin.init ================== start ");

        this.context = context;

        try {
            ApplicationInfo applicationInfo = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            appId = applicationInfo.metaData.getString("WEIXIN_APPID");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        this.wxapi = WXAPIFactory.createWXAPI(context, appId);
        this.wxapi.registerApp(appId);

        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                wxapi.registerApp(appId);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));

        Log.d(TAG, "call weixin.init ================== end ");

    }

    private boolean isWXAppInstalled() {
        // Returns true before init has created wxapi.
        if (wxapi != null)
            return wxapi.isWXAppInstalled();
        return true;
    }

    @Override
    public String invoke(String action, JSONObject params) {
        boolean success = false;
        switch (action) {
            case "doLogin":
                // Saved before the install check, so the 1003 reply and the later loginSuccess or
                // loginFailed answers all go to this request.
                loginParams = params;
                if (this.isWXAppInstalled()) {
                    this.login();
                } else {
                    this._handlerCallback(loginParams, 1003, "wx not install");
                }
                success = true;
                break;
            case "doPay":
                if (this.isWXAppInstalled()) {
                    this.purchase(params);
                } else {
                    this._handlerCallback(params, 1003, "wx not install");
                }
                success = true;
                break;
            case "loginSuccess":
                this.loginSuccess(params);
                success = true;
                break;
            case "loginFailed":
                this.loginFailed(params);
                success = true;
                break;
            case "internalPurchaseFinish":
                this.onPurchaseFinish(params);
                success = true;
                break;

            case "enableLogin":
                // Only reports whether WeChat is installed; nothing is started.
                success = this.isWXAppInstalled();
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

    //send oauth request
    private void login() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact";
        req.state = "none";
        this.wxapi.sendReq(req);
    }

    private void loginSuccess(JSONObject args) {
        try {
            // Merges the SDK result into the saved login params, so the reply carries both the
            // caller's fields and the result fields.
            args = this.combineJson(loginParams, args);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this._handlerCallback(args, 0, null);
    }

    private void loginFailed(JSONObject args) {
        int errCode = 0;
        try {
            // If errCode is missing, getInt throws, so the merge is skipped, errCode stays 0 and
            // the unmerged args are reported as 1001.
            errCode = args.getInt("errCode");
            args = this.combineJson(loginParams, args);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A user cancel maps to 1002, the same cancel code the QQ listener uses; every other code
        // maps to 1001.
        if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            this._handlerCallback(args, 1002, null);
        } else {
            this._handlerCallback(args, 1001, null);
        }
    }

    /**
     * Copies every key of params2 into params1 as a string, overwriting keys that already exist,
     * and returns params1 itself. For example, {"a":1} merged with {"a":2,"b":true} gives
     * {"a":"2","b":"true"}.
     */
    private JSONObject combineJson(JSONObject params1, JSONObject params2) throws JSONException {
        Iterator<String> iterator = params2.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            params1.put(key, params2.optString(key));
        }
        return params1;
    }

    private void purchase(JSONObject params) {
        // Kept so onPurchaseFinish can answer this request; if a second doPay comes before the
        // first finishes, the answer goes to the second.
        this.purchaseParams = params;
        PayReq req = new PayReq();
        req.appId = params.optString("appid");
        req.partnerId = params.optString("partnerid");
        req.prepayId = params.optString("prepayid");
        // Fields not given become empty strings; "package" falls back to "Sign=WXPay" and "extra"
        // to an empty string.
        req.packageValue = params.optString("package", "Sign=WXPay");
        req.nonceStr = params.optString("noncestr");
        req.timeStamp = params.optString("timestamp");
        req.sign = params.optString("sign");
        req.extData = params.optString("extra", "");

        this.wxapi.sendReq(req);
    }

    private void onPurchaseFinish(JSONObject args) {
        int purchaseCode = args.optInt("code");
        // Two SDK error codes are remapped: a general error becomes 2001 and a user cancel becomes
        // 2002. Any other value, such as 0, is passed on unchanged.
        int errCode = purchaseCode;
        if (purchaseCode == BaseResp.ErrCode.ERR_COMM) {
            errCode = 2001;
        } else if (purchaseCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            errCode = 2002;
        }

        // The message comes from the finish args, but the reply is addressed by the saved purchase
        // params.
        this._handlerCallback(this.purchaseParams, errCode, args.optString("msg"));
    }

}
