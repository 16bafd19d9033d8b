/*
 * Hooks the com.bytedance.applog SDK into the plugin base class. init does no SDK setup. Setup
 * waits until invoke receives "rangerAppLogInitDelay", which reads the app id from manifest
 * meta-data and starts the SDK with a config. onResume and onPause pass the activity to the SDK on
 * each lifecycle change. invoke maps user-registration and payment messages to SDK calls and
 * answers with JSON that says whether the function name was known.
 */
package com.brirenex.sdks.rangerAppLog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bytedance.applog.a_2;
import com.bytedance.applog.k;

import org.json.JSONObject;

public class Plugins extends com.brirenex.sdks.base.Plugins
{
    private static final String TAG = "rangerAppLog";
    public Plugins()
    {
        super(TAG, 0x200);
    }

    @Override
    public void init(Context context)
    {
        super.init(context);
    }

    private void initDelay(Context context)
    {
        Log.d(TAG, "call rangerAppLog.init ================== start ");
        String RANGERAPPLOG_APPID = "";
        try {
            ApplicationInfo appInfo = this.mActivity.getPackageManager().
                    getApplicationInfo(this.mActivity.getPackageName(),
                            PackageManager.GET_META_DATA);
            // The id is stored as an int in the meta-data and turned into text here; a missing key
            // reads as 0, giving "0".
            RANGERAPPLOG_APPID = "" + appInfo.metaData.getInt("RANGERAPPLOG_APPID");
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        k config = new k(RANGERAPPLOG_APPID, "ranger");
        config.b(0);
        config.c(true);
        config.i(false);
        config.a(true);
        // Passes the negation of the base class's isDebug flag before the SDK is started with the
        // config.
        a_2.a(!isDebug);
        a_2.a(context,config);

        Log.d(TAG, "call rangerAppLog.init ================== ended ");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        a_2.b(this.mActivity);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        a_2.c(this.mActivity);
    }

    @Override
    public String invoke(String functionName, JSONObject msg)
    {
        boolean success = true;
        // Unknown names set success to false. Known names report success even when fields are
        // absent, because the opt reads fall back to defaults.
        switch (functionName) {
            case "rangerAppLogInitDelay": {
                initDelay(this.mActivity);
            }
            break;

            case "postUser": {
                // Only logs the account id; nothing reaches the SDK.
                Log.d(TAG, "PLUGINS_FUNC_POST_USER: " + msg.optString("accountId"));
            }
            break;

            case "onUserRegister": {
                com.bytedance.applog.c.a_2.a(msg.optString("name"), true);
            }
            break;

            case "onPayResult": {
                String orderId = msg.optString("orderId");
                String name = msg.optString("name");
                String _currencyType = msg.optString("priceType");
                // Only a success value of 1 counts as success. A missing field reads as 0, so it
                // is reported as failed, and a missing price is sent as 0.
                boolean isSuccess = (msg.optInt("success") == 1);
                int _amount = msg.optInt("price");

                com.bytedance.applog.c.a_2.a(
                        "unkown",
                        "unkown",
                        orderId,
                        1,
                        name,
                        _currencyType,
                        isSuccess,
                        _amount
                );
            }
            break;

            default:
                success = false;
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
}
