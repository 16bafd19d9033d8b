/*
 * Plugin named "bugly" with type 256 that wraps the CrashReport library. init reads an app id from
 * the manifest meta-data key "BUGLY_APPID" and starts crash reporting. invoke first maps the
 * function name to a code and then runs the matching CrashReport call. It answers
 * {"success":true}, or false when the name is unknown. The user-data operations either add keys to
 * the stored set or replace the whole set.
 */
package com.brirenex.sdks.bugly;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.Iterator;

import org.json.JSONObject;

public class Plugins extends com.brirenex.sdks.base.Plugins {
    private static final String TAG = "bugly";
    
    public Plugins() {
        super("bugly", 256);
    }
    
    public void init(Context context) {
        super.init(context);
        try {
            // If the package lookup throws NameNotFoundException, it is caught and initCrashReport
            // is never called.
            ApplicationInfo appInfo = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            String appId = appInfo.metaData.getString("BUGLY_APPID");

            // A constant false is passed here, not the inherited isDebug field.
            boolean isDebug = false;
            Log.d(TAG, "call CrashReport.initCrashReport ================== start ");
            CrashReport.initCrashReport(mActivity.getApplicationContext(), appId, isDebug);
            Log.d(TAG, "call CrashReport.initCrashReport ================== ended ");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public String invoke(String functionName, JSONObject params) {
        final String  TESTBUGLY            = "testBugly";
        final String  SETBUGLYID           = "setBuglyId";
        final String  BUGLYEXPORT          = "buglyExport";
        final String  SETBUGLYTAG          = "setBuglyTag";
        final String  ADDBUGLYMAP          = "addBuglyMap";
        final String  SETBUGLYMAP          = "setBuglyMap";
        final int     CODE_TESTBUGLY       = 0;
        final int     CODE_SETBUGLYID      = 1;
        final int     CODE_BUGLYEXPORT     = 2;
        final int     CODE_SETBUGLYTAG     = 3;
        final int     CODE_ADDBUGLYMAP     = 4;
        final int     CODE_SETBUGLYMAP     = 5;

        // An unknown name leaves the code at -1, which matches no case below, so the result is
        // {"success":false}.
        int msgCode = -1;

        // 将消息名字转为数字，方面后续的 switch 处理
        switch (functionName) {
            case TESTBUGLY:
                msgCode = CODE_TESTBUGLY;
                break;
            case SETBUGLYID:        //示例：{userId:"userId"}
                msgCode = CODE_SETBUGLYID;
                break;
            case BUGLYEXPORT:       //示例：{message:"message string"}
                msgCode = CODE_BUGLYEXPORT;
                break;
            case SETBUGLYTAG:       //示例：{tag:0}
                msgCode = CODE_SETBUGLYTAG;
                break;
            case ADDBUGLYMAP:       //示例：{key:value}
                msgCode = CODE_ADDBUGLYMAP;
                break;
            case SETBUGLYMAP:       //示例：{key:value}
                msgCode = CODE_SETBUGLYMAP;
                break;
        }

        // 处理消息
        boolean isOK = false;
        
        switch (msgCode) {
            case CODE_TESTBUGLY:
            {
                // Asks the library for a test native crash, to check that reporting works.
                CrashReport.testNativeCrash();

                isOK = true;
            }
            break;

            case CODE_SETBUGLYID:
            {
                // "unknow" is stored when userId is absent.
                CrashReport.setUserId(params.optString("userId", "unknow"));

                isOK = true;
            }
            break;

            case CODE_SETBUGLYTAG:
            {
                // The tag defaults to 0 when it is absent or not a number.
                CrashReport.setUserSceneTag(mActivity, params.optInt("tag", 0));

                isOK = true;
            }
            break;

            case CODE_SETBUGLYMAP:
            {
                // Clearing before adding gives replace semantics; in the opposite order the new
                // keys would be removed.
                _clearBuglyMap();
                _addBuglyMap(params);

                isOK = true;
            }
            break;
            case CODE_ADDBUGLYMAP:
            {
                _addBuglyMap(params);

                isOK = true;
            }
            break;
            case CODE_BUGLYEXPORT:
            {
                _exportLog(params);

                isOK = true;
            }
            break;
        }

        // 处理返回参数
        JSONObject ret = null;
        try {
            // Builds {"success":true} or {"success":false} from the flag.
            ret = new JSONObject(String.format("{\"%s\":%s}", "success", isOK ? "true" : "false"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret != null ? ret.toString() : "";
    }

    private void _clearBuglyMap() {
        // The keys are copied into an array first, so removing user data does not change the
        // collection being looped over.
        String[] userDatas = CrashReport.getAllUserDataKeys(mActivity).toArray(new String[0]);
        for (String key : userDatas) {
            CrashReport.removeUserData(mActivity, key);
        }
    }

    private void _addBuglyMap(JSONObject params) {
        Iterator<String> it = params.keys();
        while (it.hasNext()) {
            String key = it.next();
            // Every value is stored as a string, so {"level":5} stores "5".
            String value = params.optString(key);
            CrashReport.putUserData(mActivity, key, value);
        }
    }

    private void _exportLog(JSONObject params) {
        // 以异常的形式上报一条错误信息
        try {
            // Throwing the message as an Exception gives it a stack trace; it is reported as a
            // caught exception, not as a crash.
            throw new Exception(params.optString("message"));
        } catch (Throwable e) {
            CrashReport.postCatchedException(e);
        }
    }
}
