/*
 * Connects a host's plugin calls to the push service. init reads the access id, the access key and
 * the Xiaomi, Meizu and OPPO vendor ids and keys from the app's manifest meta-data and hands them
 * to PushServiceBridge. invoke routes a "pushSdkEvent" message to callPluginFunc, which picks a
 * PushServiceBridge.Manager operation by the message's "event" name. init must run first, because
 * it gives the bridge the context that every later bridge call uses. Every invoke answers with a
 * small JSON text saying whether the function name was known.
 */
package com.brirenex.sdks.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Plugins extends com.brirenex.sdks.base.Plugins
{
    private static final String TAG = "push";
    public Plugins()
    {
        super(TAG, 0x2000);
    }

    @Override
    public void init(Context context)
    {
        super.init(context);
        Log.d(TAG, "call Tpush.init ================== start ");
        String PUSH_ACCESS_KEY = "";
        String XIAOMIPUSH_ID = "";
        String XIAOMIPUSH_KEY = "";
        String MEIZUPUSH_ID = "";
        String MEIZUPUSH_KEY = "";
        String OPPOPUSH_ID = "";
        String OPPOPUSH_KEY = "";
        int accessId = 0;

        try {
            // Only NameNotFoundException is caught. A vendor key that is missing or not a string
            // reads as "".
            ApplicationInfo appInfo = this.mActivity.getPackageManager()
                    .getApplicationInfo(this.mActivity.getPackageName(),
                            PackageManager.GET_META_DATA);
            // getInt yields 0 when PUSH_ACCESS_ID is absent. Unlike the vendor keys below,
            // PUSH_ACCESS_KEY is read without a default, so a missing key stays null.
            accessId = appInfo.metaData.getInt("PUSH_ACCESS_ID");
            PUSH_ACCESS_KEY = appInfo.metaData.getString("PUSH_ACCESS_KEY");
            XIAOMIPUSH_ID = appInfo.metaData.getString("PUSH_XIAOMI_ID", "").trim();
            XIAOMIPUSH_KEY = appInfo.metaData.getString("PUSH_XIAOMI_KEY", "").trim();
            MEIZUPUSH_ID = appInfo.metaData.getString("PUSH_MEIZU_ID", "").trim();
            MEIZUPUSH_KEY = appInfo.metaData.getString("PUSH_MEIZU_KEY", "").trim();

            OPPOPUSH_ID = appInfo.metaData.getString("PUSH_OPP_ID", "").trim();
            OPPOPUSH_KEY = appInfo.metaData.getString("PUSH_OPP_KEY", "").trim();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The context has to be set before any Config call, because each of them passes the
        // bridge's stored context to the push SDK. If the meta-data could not be read, the
        // defaults set above are passed on unchanged.
        PushServiceBridge.setContext(context);
        PushServiceBridge.Config.setAccessId( accessId,PUSH_ACCESS_KEY);
        PushServiceBridge.Config.enableDebug(false);
        PushServiceBridge.Config.setMiPushAppId(XIAOMIPUSH_ID,XIAOMIPUSH_KEY);
        PushServiceBridge.Config.setMzPushAppId(MEIZUPUSH_ID,MEIZUPUSH_KEY);
        PushServiceBridge.Config.setOppoPushAppId(OPPOPUSH_ID,OPPOPUSH_KEY);
        PushServiceBridge.Config.enableOtherPush(true);

        Log.d(TAG, "call Tpush.init ================== ended ");
    }

    @Override
    public String invoke(String functionName, JSONObject msg)
    {
        boolean success = true;

        // Only "pushSdkEvent" is known, and it reports success even when its event matches no case
        // in callPluginFunc. For example, a message without "event" gives "" and does nothing.
        switch (functionName)
        {
            case "pushSdkEvent":
                callPluginFunc(msg.optString("event"), msg.optString("prama"), msg);
                break;

            default:
                success = false;
                break;
        }

        JSONObject json = null;
        try {
            // Builds {"success":true} or {"success":false}. The fallback of "" is returned only if
            // this parse throws.
            json = new JSONObject(String.format("{\"%s\":%s}", "success", success ? "true" : "false"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json != null ? json.toString() : "";
    }

    /**
     * Dispatches on event. param carries the message's "prama" text unparsed, and the bridge reads
     * it as an account name, as comma-separated tags or as JSON, depending on the event. Unknown
     * events are ignored.
     */
    private void callPluginFunc(String event, String param, JSONObject params)
    {
        switch (event)
        {
            case "registerPush":
            {
                PushServiceBridge.Manager.registerPush();
            }
            break;
            case "upsertAccounts":
            {
                PushServiceBridge.Manager.upsertAccounts(param);
            }
            break;
            case "clearAndAppendTags":
            {
                PushServiceBridge.Manager.clearAndAppendTags(param);
            }
            break;
            case "clearTags":
            {
                PushServiceBridge.Manager.clearTags();
            }
            break;
            case "upsertAttributes":
            {
                PushServiceBridge.Manager.upsertAttributes(param);
            }
            break;
            case "clearLocalPushs":
            {
                PushServiceBridge.Manager.clearLocalPushs();
            }
            break;
            case "createLocalPush":
            {
                PushServiceBridge.Manager.createLocalPush(param);
            }
            break;
            case "test":
            {
                // The "test" event writes state "test" into the original message and passes that
                // same object back through the base class's _handlerCallback with 0 and null.
                try {
                    params.put("state","test");
                    this._handlerCallback(params, 0, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
