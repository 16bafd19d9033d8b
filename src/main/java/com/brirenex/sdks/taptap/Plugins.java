/*
 * Connects the app to TapTap login and the TapTap Moment community view. `init` reads the client
 * id from manifest meta-data, then `initSdk` sets up login for the CN region and initialises
 * Moment with this object as its callback. `invoke` accepts only `tapTapEvent`: its `event` key
 * picks an action in `callPluginFunc`, and its `prama` string is passed to that action.
 * `onCallback` keeps `isOpenMoment` in step with the Moment view opening and closing, and the
 * open, close and `isOpenMoment` actions read that flag.
 */
package com.brirenex.sdks.taptap;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tapsdk.moment.TapMoment;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.LoginSdkConfig;
import com.taptap.sdk.Profile;
import com.taptap.sdk.RegionType;
import com.taptap.sdk.TapLoginHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plugins extends com.brirenex.sdks.base.Plugins implements TapMoment.TapMomentCallback {
    private static final String        TAG = "taptap";
    /**
     * Static, so it holds the Context from the most recent init across all instances of this
     * class.
     */
    private static       Context       sContext;
    /**
     * Changed only by onCallback: code 30000 sets it, 30100 clears it.
     */
    private              boolean       isOpenMoment = false;
    private Profile profile;

    public Plugins() {
        super(TAG, 32768);
    }

    @Override
    public void init(Context activity) {
        super.init(activity);
        sContext = activity;

        Log.d(TAG, "call taptap.init ================== start ");

        String clientId = "";

        try {

            ApplicationInfo applicationInfo = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(),
                                                                                               PackageManager.GET_META_DATA);

            // The meta-data key is spelled as shown; on NameNotFoundException clientId stays empty
            // and initSdk still runs.
            clientId = applicationInfo.metaData.getString("TAPTAP_CLIENDTID");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        initSdk(activity,clientId);
        Log.d(TAG, "call taptap.init ================== ended ");
    }

    @Override
    public String invoke(String funcName, JSONObject param) {
        int success = 0;
        switch (funcName) {
        case "tapTapEvent":
            // A missing event key gives an empty string, which matches no action, yet the reply
            // still reports success; a missing prama key is passed on as an empty string.
            callPluginFunc(param.optString("event"), param.optString("prama"), param);
            success = 1;
            break;
        }
        JSONObject result;
        try {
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

    public void callJavascript(String value, String funcName) {
        if (funcName == null) {
            // Falls back to the chatFrom function name when the caller passes null.
            funcName = "chatFrom";
        }
        notifyJavascript(this.name, funcName, value);
    }

    public void initSdk(Context ctx,String clientID){
		LoginSdkConfig config = new LoginSdkConfig();
		config.regionType = RegionType.CN;
		// Login is initialised before initMoment, and both use the same client id.
		TapLoginHelper.init(ctx, clientID, config);
        initMoment(clientID);
    }

    private void callPluginFunc(String name, String prama, JSONObject param) {
        switch (name) {
            case "openMoment":
                taptapOpenMoment(prama);
                break;
            case "taptapOneKeyPublish":
                taptapOneKeyPublish(prama);
                break;
            case "taptapDirectlyOpen":
                taptapDirectlyOpen(prama);
                break;
            case "taptapFetchNotification":
                taptapFetchNotification(prama);
                break;
            case "taptapCloseMoment":
                taptapCloseMoment(prama);
                break;

            case "isOpenMoment":
                try {
                    // The flag is written into the caller's own payload, and that object is what
                    // goes to _handlerCallback.
                    param.put("state", isOpenMoment);
                    _handlerCallback(param, 0, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                break;
        }
    }

    private void initLogin(){
        // The result callback is registered before the login flow starts, so the outcome reaches
        // it.
        TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
            @Override
            public void onLoginSuccess(AccessToken accessToken) {
                Log.d(TAG, "TapTap authorization succeed");
                TapLoginHelper.getCurrentProfile();
            }

            @Override
            public void onLoginCancel() {

            }

            @Override
            public void onLoginError(AccountGlobalError accountGlobalError) {

            }
        });

        TapLoginHelper.startTapLogin(mActivity, "public_profile");
    }

    private void initMoment(String clientID){
		TapMoment.init(mActivity, clientID);
        // Registering this object routes Moment status codes to onCallback below.
        TapMoment.setCallback(this);
    }
    @Override
    public void onCallback(int code, String data) {
        // notification count update
        if (code == 20000) {
            // Passes the SDK's data string unchanged to the script function
            // onTaptapNotificationCount.
            callJavascript(data, "onTaptapNotificationCount");
        }
        // moment view opened
        if (code == 30000) {
            isOpenMoment = true;

        }
        // moment view closed
        if (code == 30100) {
            isOpenMoment = false;

        }
    }
    /**
     * 登录
     */
    public void login() {
        // Starts the login flow only when no current profile is available.
        profile = TapLoginHelper.getCurrentProfile();
        if(profile == null){
            TapLoginHelper.startTapLogin(mActivity, "public_profile");
        }
    }

    /**
     * 登出
     */
    public void logout() {
        TapLoginHelper.logout();
    }

	/**
	 * 打开 TapTap 圈子
	 */
	public void taptapOpenMoment(String prama) {
        // Does nothing when the flag already marks the view as open.
        if(isOpenMoment){
            return;
        }
		TapMoment.open(TapMoment.ORIENTATION_DEFAULT);
	}

	private void taptapDirectlyOpen(String prama){
		Map<String, String> extra = new HashMap<>();
		// The prama string is used directly as the scene_id.
		extra.put("scene_id", prama);
		TapMoment.directlyOpen(TapMoment.ORIENTATION_DEFAULT, "tap://moment/scene/", extra);
	}

	private void taptapOneKeyPublish(String prama) {
		try {
			// prama must be JSON with a content string and an imgs array of strings, e.g.
			// {"content":"hi","imgs":["a.png"]} publishes one image. Bad JSON or a missing key is
			// caught, and nothing is published.
			JSONObject params = new JSONObject(prama);
			int orientation = TapMoment.ORIENTATION_DEFAULT;
			String text = params.getString("content");
			JSONArray jsArray = params.getJSONArray("imgs");
			String[] imgs = new String[jsArray.length()];
			for (int i = 0; i < jsArray.length(); i++) {
				imgs[i] = jsArray.getString(i);
			}
			TapMoment.publish(orientation, imgs, text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取 TapTap 通知中心消息
	 */
	private void taptapFetchNotification(String prama) {
		// The count arrives later through onCallback with code 20000.
		TapMoment.fetchNotification();
    }
    
    /**
     * 关闭 TapTap 圈子
    */
    private void taptapCloseMoment(String prama) {
        // Does nothing when the flag marks the view as closed.
        if (!isOpenMoment) {
            return;
        }
        // Strings of three characters or fewer, such as "" or "{}", close without a prompt. Longer
        // ones are parsed for title and content, and any parse failure or missing key falls back
        // to a plain close.
        if (prama.length() > 3) {
            try {
                JSONObject params = new JSONObject(prama);
                TapMoment.closeWithConfirmWindow(
                    params.getString("title"),
                    params.getString("content")
                );
            } catch (JSONException e) {
                TapMoment.close();
                e.printStackTrace();
            }
        } else {
            TapMoment.close();
        }
    }
}
