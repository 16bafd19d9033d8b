/*
 * Forwards named commands to the TalkingData ad-tracking SDK (TalkingDataAppCpa).
 * `talkingDataInitDelay` initialises it with the app id and build channel from manifest meta-data.
 * Other commands report registration, login, payments and custom events. Custom events go through
 * `eventMap`: `setTDCustomEventMap` replaces the mapping from event names to slot ids, and
 * `_trackCustomEvent` fires the matching SDK slot call only for mapped names. Every reply is
 * {"success":true} for a known command and {"success":false} otherwise.
 */
package com.brirenex.sdks.talkingdata;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class Plugins extends com.brirenex.sdks.base.Plugins  {
    private static final String TAG = "talkingdata";
    /**
     * Maps event names to slot ids; filled only by setTDCustomEventMap, so custom events are
     * dropped until that command runs.
     */
    private HashMap<String, String> eventMap = new HashMap<String,String>();

    public Plugins() {
        super(TAG, 512);
    }

    @Override
    public void init(Context activity) {
        super.init(activity);
    }

    private void initDelay(Context activity) {
        Log.d(TAG, "call TalkingDataGA.init ================== start ");

        String appid   = "";
        String channel = "";
        try {

            // On NameNotFoundException both values stay empty strings and init still runs with
            // them.
            ApplicationInfo applicationInfo = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(),
                                                                                               PackageManager.GET_META_DATA);

            appid   = applicationInfo.metaData.getString("TALKINGDATA_APPID");
            channel   = applicationInfo.metaData.getString("BUILD_CHANNEL");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Uses the activity argument for init, while the meta-data lookup above goes through
        // mActivity.
        TalkingDataAppCpa.init(activity, appid, channel);
        Log.d(TAG, "call TalkingDataGA.init ================== ended ");
    }

    @Override
    public String invoke(String funcName, JSONObject param) {
        int success = 0;
        switch (funcName) {
        case "talkingDataInitDelay" :
            initDelay(mActivity);
            success = 1;
            break;

        case "setTDCustomEventMap" :
            // Cleared first, so the new mapping fully replaces the old one, and becomes empty when
            // value is absent or not an object.
            eventMap.clear();
            JSONObject param2 = param.optJSONObject("value");
            if (param2 != null) {
                Iterator<String> keys = param2.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    String value = param2.optString(key,null);
                    // Entries whose value is missing, not readable as a string, or empty are
                    // skipped.
                    if (value != null && value.length() > 0) {
                        eventMap.put(key,value);
                    }
                }
            }
            // Fires the active event at once if the new mapping assigns it a slot.
            _trackCustomEvent("active");
            success = 1;
            break;
        case "onUserRegister": {
            String name = param.optString("name", "null");
            String userid = param.optString("userID", "null");

            // Registers under name_userID, with the literal "null" for a missing part, e.g. name
            // p1 and no userID gives p1_null.
            TalkingDataAppCpa.onRegister(name + "_" + userid);
	    success = 1;
        }
        break;
        case "postUser": {
            String userid = param.optString("accountId", "unknow");
            TalkingDataAppCpa.onLogin(userid);
	    success = 1;
        }
        break;
        case "onPayResult": {
            int paySuccess = param.optInt("success");
            // Only success == 1 reports a payment. The SDK takes the amount in cents, so 6.99
            // becomes 699.
            if (paySuccess == 1) {
                String orderID = param.optString("orderId");
                String iapID = param.optString("name");
                String currency = param.optString("priceType");
                // Math.round matters because the product can fall just below the whole number:
                // 6.99 times 100 is 698.999…, which a plain int cast would cut to 698.
                int price = (int) Math.round(param.optDouble("price", 0) * 100);
                // The user id reported with a payment is fixed to "unknow", not taken from the
                // payload.
                String userid = "unknow";
                TalkingDataAppCpa.onPay(userid, orderID, price, currency, iapID);
            }
		    // Reports success even when the payment was not forwarded because success was not 1.
		    success = 1;
        }
        break;
        case "onCollectionEvent" : {
            String eventid = param.optString("name", "null");
            _trackCustomEvent(eventid);
		    success = 1;
        } break;

        }
        JSONObject result;
        try {
            // The reply carries only the success flag; a known command always yields true here.
            result = new JSONObject(String.format("{\"%s\":%s}", "success", success!=0 ? "true" : "false"));
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }
        if (result != null) {
            return result.toString();
        } else {
            return "";
        }
    }

    private void _trackCustomEvent(String event) {
        // Unmapped events stop here. A mapped id outside _cust1 to _cust10 matches no case below,
        // so no call is made.
        if (!eventMap.containsKey(event)) return;

        String eventId = eventMap.get(event);

        switch (eventId) {
            case "_cust1" :
                TalkingDataAppCpa.onCustEvent1();
                break;
            case "_cust2" :
                TalkingDataAppCpa.onCustEvent2();
                break;
            case "_cust3" :
                TalkingDataAppCpa.onCustEvent3();
                break;
            case "_cust4" :
                TalkingDataAppCpa.onCustEvent4();
                break;
            case "_cust5" :
                TalkingDataAppCpa.onCustEvent5();
                break;
            case "_cust6" :
                TalkingDataAppCpa.onCustEvent6();
                break;
            case "_cust7" :
                TalkingDataAppCpa.onCustEvent7();
                break;
            case "_cust8" :
                TalkingDataAppCpa.onCustEvent8();
                break;
            case "_cust9" :
                TalkingDataAppCpa.onCustEvent9();
                break;
            case "_cust10" :
                TalkingDataAppCpa.onCustEvent10();
                break;
        }
    }

}
