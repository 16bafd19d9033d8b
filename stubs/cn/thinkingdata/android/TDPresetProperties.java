/*
 * Stand-in for ThinkingData's preset properties (the ThinkingData SDK is not served by any
 * registry): each is read from this device.
 */
package cn.thinkingdata.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;

public class TDPresetProperties {
    public final String bundle_id;
    public final String carrier;
    public final String device_id;
    public final String device_model;
    public final String manufacture;
    public final String network_type;
    public final String os = "Android";
    public final String os_version;
    public final int screen_height;
    public final int screen_width;
    public final String system_language;
    public final double zone_offset;

    TDPresetProperties(Context context, String deviceId) {
        bundle_id = context.getPackageName();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        carrier = telephony == null ? "" : telephony.getNetworkOperatorName();
        device_id = deviceId;
        device_model = Build.MODEL;
        manufacture = Build.MANUFACTURER;
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Mobile networks take getTypeName here, such as MOBILE, in this stub; ThinkingData's SDK
        // reports the generation, such as 4G.
        network_type = network == null ? "NULL" : network.getTypeName();
        os_version = Build.VERSION.RELEASE;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screen_height = metrics.heightPixels;
        screen_width = metrics.widthPixels;
        system_language = Locale.getDefault().getLanguage();
        zone_offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;
    }
}
