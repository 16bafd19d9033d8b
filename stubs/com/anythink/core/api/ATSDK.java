/*
 * Stand-in for the TopOn ad SDK's entry point (the ad SDK is not served by any registry, and its
 * ad service is not rebuilt here). It keeps the settings that it is given.
 */
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class ATSDK {
    public static final String TAG = "ATSDK";

    public static void init(Context context, String appId, String appKey) {
        Log.i(TAG, "init " + appId + " " + appKey);
    }

    public static void setNetworkLogDebug(boolean debug) {
        Log.i(TAG, "network log debug " + debug);
    }

    /**
     * Empty here; TopOn's SDK logs an integration check of its ad networks.
     */
    public static void integrationChecking(Context context) {
    }

    public static void deniedUploadDeviceInfo(String... deviceInfo) {
        Log.i(TAG, "denied device info " + Arrays.toString(deviceInfo));
    }
}
