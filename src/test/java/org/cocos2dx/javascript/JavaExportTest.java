/*
 * Checks JavaExport's static helpers, which give script access to Android: invite links,
 * clipboard, manifest values, network type, file MD5, battery, installed apps and URLs, vibration
 * and memory. Each test sets device state through Robolectric shadows of the system services and
 * then reads it back through JavaExport, so the expected values show the units and codes each
 * helper uses. The Activity is launched with a share link, which becomes the invite params.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Vibrator;

import com.brirenex.sdks.base.AppTestCase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class JavaExportTest extends AppTestCase {
    private static final String LAUNCH_DATA = "basketball://share?data=room-7";

    /**
     * Overridden so that the Activity is launched with a share link as its data.
     */
    @Override
    protected Intent launchIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(LAUNCH_DATA));
    }

    @Test
    public void inviteParamsAreTheLaunchData() {
        assertEquals(LAUNCH_DATA, JavaExport.getInviteParams());
        JavaExport.clearInviteParams();
        // Clearing leaves an empty string, not null.
        assertEquals("", JavaExport.getInviteParams());
        // A notification link tapped while the game runs reaches the running Activity.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("basketball://share?data=room-8")));
        assertEquals("basketball://share?data=room-8", JavaExport.getInviteParams());
    }

    @Test
    public void copyPutsTextOnClipboard() {
        JavaExport.copy("room-7");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("room-7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void metaAndPackageComeFromManifest() {
        assertEquals("bugly-app-id", JavaExport.getMeta("BUGLY_APPID"));
        // A key missing from the manifest's meta-data gives an empty string.
        assertEquals("", JavaExport.getMeta("NO_SUCH_KEY"));
        assertEquals("1.0.0", JavaExport.getVersionName());
        assertEquals(1, JavaExport.getVersionCode());
        assertEquals("org.cocos2dx.javascript", JavaExport.getPackageName());
    }

    @Test
    public void netTypeFollowsActiveNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The codes are 1 for Wi-Fi, 2 for mobile, 3 for mobile whose extra info is CMNET, and -1
        // with no active network.
        assertEquals(1, JavaExport.getNetType());
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        assertEquals(2, JavaExport.getNetType());
        shadowOf(mobile).setExtraInfo("CMNET");
        assertEquals(3, JavaExport.getNetType());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(-1, JavaExport.getNetType());
    }

    @Test
    public void md5OfFileAndNullForFolder() throws Exception {
        File file = new File(activity.getFilesDir(), "abc.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("abc".getBytes("UTF-8"));
        }
        assertEquals("900150983cd24fb0d6963f7d28e17f72", JavaExport.callGetMD5(file.getPath()));
        // A folder can't be hashed and gives null. The file's digest is 32 lowercase hex digits.
        assertNull(JavaExport.callGetMD5(activity.getFilesDir().getPath()));
    }

    @Test
    public void batteryStatusFromBatteryBroadcast() {
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));
        // The answer joins level, scale and a flag with underscores. The flag is true for
        // BATTERY_STATUS_FULL.
        assertEquals("57_100_true", JavaExport.getBatteryStatusInfo());
    }

    @Test
    public void checkInstallAndOpenURL() {
        // checkInstall answers true for this app's own share scheme and false for a scheme that
        // nothing handles.
        assertTrue(JavaExport.checkInstall("basketball://share?data=1"));
        assertFalse(JavaExport.checkInstall("nosuchapp://open"));
        JavaExport.openURL("https://example.com/news");
        // openURL starts a VIEW intent with the URL as its data.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/news", started.getDataString());
    }

    @Test
    public void vibrateShakesLongerThanTaps() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        JavaExport.vibrate(true);
        // true gives a 200 ms vibration and false gives 25 ms.
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        JavaExport.vibrate(false);
        assertEquals(25, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void deviceValuesInTheirUnits() {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x30002;
        shadowOf(manager).setDeviceConfigurationInfo(gl);
        // The GL version is the hex digits of reqGlEsVersion with no prefix: 0x30002 gives 30002.
        assertEquals("30002", JavaExport.getGLVersion());
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 2147483648L;
        shadowOf(manager).setMemoryInfo(memory);
        // availMem is in bytes and the answer is in MiB: 2147483648 / 1048576 = 2048.
        assertEquals(2048.0f, JavaExport.getAvailableMemory(), 0);
        // Only this app's processes count (Robolectric has no memory figures for a process).
        shadowOf(manager).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo("com.other.app", 99, null)));
        // With only another app's process listed, nothing is added up and the answer is 0.
        assertEquals(0f, JavaExport.getUsedMemory(), 0);
    }
}
