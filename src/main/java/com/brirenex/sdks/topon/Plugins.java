/*
 * Shows TopOn rewarded video ads when JavaScript asks for them. init only limits device-info
 * upload; the SDK itself starts later, on the "toponInitDelay" action. "loadVideo" and "showVideo"
 * run on the UI thread and share one ATRewardVideoAd and mVideoParams, the params of the latest
 * request. The ad listener uses those params to reply. Load outcomes are reported at once, but the
 * show outcome is reported only when the ad closes, with the code and msg that onReward stored
 * into the params.
 */
package com.brirenex.sdks.topon;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.network.toutiao.TTATInitManager;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TopOn reward video plugin
 */
public class Plugins extends com.brirenex.sdks.base.Plugins {
    private static final String TAG = "topon";

    private ATRewardVideoAd mRewardVideoAd = null;
    /**
     * Holds the caller's JSON object itself, not a copy; _setVideoCallbackParams writes "code" and
     * "msg" into it, and null means no request is waiting.
     */
    private JSONObject mVideoParams = null;

    public Plugins() {
        super(TAG, 128);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Runs before ATSDK.init, which happens only when JavaScript sends "toponInitDelay".
        ATSDK.deniedUploadDeviceInfo("android_id", "mac", "imei");
    }

    /**
     * Runs on the thread that called invoke, unlike the ad actions. If the package lookup throws,
     * the SDK is not started and only the stack trace is printed.
     */
    private void initDelay( Context context ){
        Log.d(TAG, "call Topon.init ================== start ");

        try {
            // 从 AndroidManifest.xml 中获取 TOPON_APPID 和 TOPON_APPKEY
            ApplicationInfo applicationInfo = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            String TOPON_APPID = applicationInfo.metaData.getString("TOPON_APPID");
            String TOPON_APPKEY = applicationInfo.metaData.getString("TOPON_APPKEY");

            TTATInitManager.getInstance().setIsOpenDirectDownload(false);
            ATSDK.init(context, TOPON_APPID, TOPON_APPKEY);
            ATSDK.setNetworkLogDebug(isDebug); // 是否在logcat中打印sdk的log信息
            ATSDK.integrationChecking(context); // 集成 Demo 检测工具
            ATSDK.deniedUploadDeviceInfo(); // 延时初始化,绝大多数情况下不需要做任何限制策略

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "call Topon.init ================== ended ");
    }

    @Override
    public String invoke(String action, final JSONObject params) {
        // success is true for all three known actions, even though loading and showing finish
        // later on the UI thread.
        boolean success = false;
        switch (action) {
            case "loadVideo":
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadVideoAd(params);
                    }
                });
                success = true;
                break;
            case "showVideo":
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showVideoAd(params);
                    }
                });
                success = true;
                break;
            case "toponInitDelay":
                initDelay(mActivity);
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

    /**
     * The ad and its listener are created once. Later calls only replace mVideoParams, so a later
     * adId is ignored and every callback reports to the most recent params, until the ad closes.
     */
    private void initViewAd(JSONObject params) {

        mVideoParams = params;

        if (null == mRewardVideoAd) {
            String adId = params.optString("adId");
            mRewardVideoAd = new ATRewardVideoAd(mActivity, adId);
            mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    Log.i(TAG, "onRewardedVideoAdLoaded");
                    _handlerCallback(mVideoParams, 0, "加载广告成功");

                }

                @Override
                public void onRewardedVideoAdFailed(AdError error) {
                    Log.i(TAG, "onRewardedVideoAdFailed error:" + error.getFullErrorInfo());
                    _handlerCallback(mVideoParams, 3000, "加载广告失败");
                }

                @Override
                public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                    Log.i(TAG, "onRewardedVideoAdPlayStart:\n" + entity.toString());

                }

                @Override
                public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                    Log.i(TAG, "onRewardedVideoAdPlayEnd:\n" + entity.toString());
                }

                @Override
                public void onRewardedVideoAdPlayFailed(AdError error, ATAdInfo entity) {
                    Log.i(TAG, "onRewardedVideoAdPlayFailed error:" + error.getFullErrorInfo());
                    _handlerCallback(mVideoParams, 3000, "播放广告失败");
                }

                @Override
                public void onRewardedVideoAdClosed(ATAdInfo entity) {
                    Log.i(TAG, "onRewardedVideoAdClosed:\n" + entity.toString());
                    // The show result must be sent before the params are cleared, because
                    // _handleVideoCallback returns without replying when mVideoParams is null.
                    _handleVideoCallback();
                    // Starts loading the next ad as soon as one closes. The show request is already
                    // answered, so that load reports to no caller.
                    mVideoParams = null;
                    mRewardVideoAd.load();
                }

                @Override
                public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                    Log.i(TAG, "onRewardedVideoAdPlayClicked:\n" + entity.toString());
                }

                @Override
                public void onReward(ATAdInfo entity) {
                    Log.e(TAG, "onReward:\n" + entity.toString());
                    // Stores the result instead of replying; the reply goes out on close, so a
                    // reward seen before the close ends as code 0.
                    _setVideoCallbackParams(0, "发放奖励成功");
                }
            });
        }
    }

    private void loadVideoAd(JSONObject params) {
        initViewAd(params);
        // If an ad is already ready, no load runs, so none of the load callbacks fires for these
        // params.
        if (!mRewardVideoAd.isAdReady()) {
            mRewardVideoAd.load();
        }
    }

    private void showVideoAd(JSONObject params) {

        // Replaces the params of any pending load, so later load callbacks also report to this
        // show request.
        mVideoParams = params;

        if (mRewardVideoAd == null) {
            // The ad object exists only after a loadVideo request and is dropped by onDestroy, so
            // showing before that fails with 3000.
            _handlerCallback(params, 3000, "视频初始化失败");
        } else {
            mRewardVideoAd.show(mActivity);
        }
    }

    /**
     * For example, onReward calls this with (0, msg), turning params {} into {"code":0,"msg":...}.
     * A null msg leaves any earlier msg in place.
     */
    private void _setVideoCallbackParams(int code, String msg) {
        if (mVideoParams == null) {
            return;
        }

        try {
            mVideoParams.put("code", code);
            if (msg != null) {
                mVideoParams.put("msg", msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void _handleVideoCallback() {
        if (mVideoParams == null) {
            return;
        }

        // With no reward stored, optInt falls back to 3000 and optString to "", unless the
        // caller's params already held "code" or "msg".
        _handlerCallback(mVideoParams,
                mVideoParams.optInt("code", 3000),
                mVideoParams.optString("msg"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this reference, a later showVideo fails with 3000 until loadVideo creates a new
        // ad.
        if ( null != mRewardVideoAd){
            mRewardVideoAd = null;
        }
    }

}
