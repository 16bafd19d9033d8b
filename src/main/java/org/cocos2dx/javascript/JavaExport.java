/*
 * Static helpers that report device, package, network, battery, memory and CPU information and
 * that act on the clipboard, vibrator and URLs, all through the Activity stored by init. init must
 * run before any method that reaches mContext. Only getGLVersion checks for an unset Activity, and
 * it returns "uninit" in that case. The package, network, file and sysfs queries catch lookup
 * failures and return a fallback such as "", 0, -1 or null; the other methods have no such catch.
 * The invite parameters live in a static field that init sets and clearInviteParams resets to
 * empty.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Debug;
import android.os.Vibrator;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class JavaExport
{
	private static String TAG = "JavaExport";

	private static JavaExport s_instance;

	/**
	 * Lazily creates one instance on first call; every other member is static, so the instance
	 * holds no state of its own.
	 */
	public static JavaExport getInstance()
	{
		if (null == s_instance)
		{
			s_instance = new JavaExport();
		}
		return s_instance;
	}

	// activity指针
	private static Activity mContext;

	// 唤起参数
	private static String inviteParams = "";

	/**
	 * Must run before the other methods that touch mContext; a later call replaces both the
	 * Activity and the invite parameters.
	 */
	public static void init(Activity activity, String params)
	{
		mContext = activity;

		inviteParams = params;
	}

	public static void clearInviteParams()
	{
		inviteParams = "";
	}

	/**
	 * The clipboard write is posted to the Activity's UI thread, so it may happen after this
	 * method returns; the clip label is the fixed "kk".
	 */
	public static void copy(final String text)
	{
		mContext.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData data = ClipData.newPlainText("kk", text);
				cm.setPrimaryClip(data);
			}
		});
	}

	public static String getInviteParams()
	{
		Log.d("inviteParams", inviteParams);
		return inviteParams;
	}

	/**
	 * true gives a 200 ms pulse and false a 25 ms tap, both through the same Vibrator call.
	 */
	public static void vibrate(boolean shake)
	{
		Log.d("vibrate", "");

		long milliseconds;
		Vibrator vb = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

		if (shake)
		{
			milliseconds = 200;
			vb.vibrate(milliseconds);
		}
		else
		{
			milliseconds = 25;
			vb.vibrate(milliseconds);
		}
	}

	/**
	 * Reads a meta-data string from this package's manifest entry; a missing key, a non-string
	 * value, absent metadata or an unknown package all come back as "".
	 */
	public static String getMeta(String key)
	{
		String value = "";
		try
		{
			PackageManager pm = mContext.getPackageManager();
			if (pm != null)
			{
				ApplicationInfo ai = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
				if (ai != null && ai.metaData != null)
				{
					value = ai.metaData.getString(key);
				}
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return null==value?"":value;
	}

	public static String getVersionName()
	{
		String sVersion = "";
		try
		{
			PackageInfo pkg = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			sVersion = pkg.versionName;
			// A null or empty versionName, like a failed package lookup, yields "".
			if (sVersion == null || sVersion.length() <= 0)
			{
				sVersion = "";
			}
		}
		catch (Exception e)
		{
			Log.e("VersionInfo", "Exception", e);
		}
		return sVersion;
	}

	/**
	 * Falls back to 0 if the package lookup throws.
	 */
	public static int getVersionCode()
	{
		int version = 0;
		try
		{
			PackageInfo pkg = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			version = pkg.versionCode;
		}
		catch (Exception e)
		{
			Log.e("VersionInfo", "Exception", e);
		}
		return version;
	}

	public static String getPackageName()
	{
		String packageName = "";
		try
		{
			packageName = mContext.getPackageName();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return packageName == null ? "" : packageName;
	}

	/**
	 * Codes: -1 for no active network, any type other than Wi-Fi or mobile, or an exception; 1 for
	 * Wi-Fi; 3 for mobile whose extra info is "cmnet" in any case; 2 for any other mobile.
	 */
	public static int getNetType()
	{
		int t = -1;// 断网无网络

		try
		{
			ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (null == info)
			{
				return t;
			}

			switch (info.getType())
			{
				case ConnectivityManager.TYPE_WIFI:
					t = 1;// Wi-Fi:
					break;

				case ConnectivityManager.TYPE_MOBILE:
					// A null extra info counts as mobile.
					String extraInfo = info.getExtraInfo();
					if ("cmnet".equalsIgnoreCase(extraInfo))
					{
						t = 3;
					}
					else
					{
						t = 2;
					}
					break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return t;
	}

	/**
	 * Streams the file through MD5 in 1024-byte chunks and returns 32 lowercase hex characters;
	 * returns null when the path is not a regular file or any open, read or digest step throws,
	 * closing the stream on that path.
	 */
	public static String callGetMD5(String file)
	{
		File f = new File(file);
		if (!f.isFile())
		{
			return null;
		}

		MessageDigest digest = null;
		FileInputStream in = null;

		byte buffer[] = new byte[1024];
		int len;

		try
		{
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(f);
			while ((len = in.read(buffer, 0, 1024)) != -1)
			{
				digest.update(buffer, 0, len);
			}

			in.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				if (in != null)
				{
					in.close();
				}
			}
			catch (Exception e2)
			{
			}
			return null;
		}

		return bytesToHexString(digest.digest());
	}

    public  static String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input returns null, not an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF maps signed bytes to 0..255: byte -1 becomes 255 and gives "ff",
            // while byte 10 gives "a", which the appended zero pads to "0a", so each byte yields
            // two characters.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    public static String getGLVersion()
    {
		if( null == mContext)
		{
			return "uninit";
		}

        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion packs the major version in the upper 16 bits and the minor in the lower,
        // so version 3.2 (0x30002) is returned as "30002".
        int version = info.reqGlEsVersion;
        return Integer.toHexString(version);
    }

	public static String getBatteryStatusInfo()
	{
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Registering a null receiver for the sticky battery broadcast just returns its last
		// Intent without subscribing to updates.
		Intent batteryStatus = mContext.registerReceiver(null, ifilter);

		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 0);

		int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
				status == BatteryManager.BATTERY_STATUS_FULL;

		// Format is level_scale_charging, for example "80_100_true"; a full battery also counts as
		// charging.
		String info = level+"_"+scale+"_"+isCharging;
		return info;
	}

    /**
     * True when some installed activity can handle a VIEW intent for the URL; openURL's
     * startActivity throws ActivityNotFoundException when none can.
     */
    static Boolean checkInstall(String url)
    {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		return intent.resolveActivity(mContext.getPackageManager()) != null;
	}

	static void openURL(String url)
	{
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		mContext.startActivity(intent);
	}

    public static float getAvailableMemory()
	{
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);
        // availMem is in bytes, so dividing twice by 1024 gives MiB: 2147483648 bytes returns
        // 2048.0.
        return memoryInfo.availMem/1024.0F/1024.0F;
    }

    public static float getUsedMemory()
    {
        String packageName = mContext.getPackageName();                                         // 获取packageName

        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE); // 获取系统的ActivityManager服务
        List<ActivityManager.RunningAppProcessInfo> mRunningProcessesList = manager.getRunningAppProcesses(); // 获取运行的进程集合
        List<Integer> pidList = new ArrayList<Integer>();
        for(ActivityManager.RunningAppProcessInfo process : mRunningProcessesList) {
            // The substring match also picks up the app's extra processes such as "pkg:remote",
            // whose memory is then added to the total.
            if (process.processName.contains(packageName)) {
                pidList.add(process.pid);
            }
        }
        if (pidList.isEmpty()) return 0;                                                        // 未找到匹配的pid，返回0

        // getProcessMemoryInfo(int[] pids)获取这些进程的内存状态
        int[] pids = new int[pidList.size()];
        for (int i = 0; i < pidList.size(); i++) {
            pids[i] = pidList.get(i);
        }
        Debug.MemoryInfo[] mem = manager.getProcessMemoryInfo(pids);
        float size = 0;
        for (Debug.MemoryInfo memoryInfo : mem) {                                               // 遍历memoryInfoArray
            // getTotalPss is in kB, so the final division by 1024 gives MB.
            size += memoryInfo.getTotalPss();                                                   // 将获取到的pss相加
        }

        return size /1024;
    }

	public static float getCpuMaxFreq()
	{
		float mCpuMaxFreq = 0.0F;
		try{
			// Reads core 0's maximum frequency; a missing file, empty line or unparsable text
			// leaves the result at 0.
			BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
			String cpuMaxFreq = reader.readLine();
			if(cpuMaxFreq != null){
				String trimmed = cpuMaxFreq.trim();
				if(!"".equals(trimmed)){
					// sysfs reports kHz, so dividing by 1000 gives MHz: "2016000" becomes 2016.0.
					mCpuMaxFreq = (float) Double.parseDouble(trimmed) /1000.0F;
				}
			}
			reader.close();
		}catch (Exception e){
			e.printStackTrace();
		}
		return mCpuMaxFreq;
	}

	/**
	 * Returns the constant 2 without querying the device.
	 */
	public static int getAPILevel()
	{
		return 2;
	}
}
