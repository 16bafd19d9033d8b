/*
 * Singleton dispatcher that holds the loaded plugins in a list, built once in the constructor from
 * a fixed list of class names; any class that fails to load is skipped. Calls are routed in two
 * ways: by type mask, where every matching plugin runs, or by name, where only the first match
 * runs and its result is returned. Lifecycle and view calls are forwarded to every plugin in load
 * order. The splash helpers build small JSON strings and send them to the plugin named "local".
 * Parameter strings are parsed into a JSONObject, and an empty or unparsable string reaches the
 * plugins as null.
 */
package com.brirenex.sdks.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONObject;

public class PluginsManager {
    // for log tips
    private static String TAG = "PluginsManager";

    /**
     * Created on the first getInstance call, which also loads every plugin.
     */
    private static PluginsManager s_instance = null;
    public static PluginsManager getInstance() {
        if (s_instance == null)
        {
            s_instance = new PluginsManager();
        }
        return s_instance;
    }

    /////////////////////// #1 ///////////////////////////////////////////
    // 插件数组
    private ArrayList<Plugins> _pluginsList = null;

    /**
     * The order of the loadPlugin calls sets the order of lifecycle dispatch, the priority for
     * back presses and which plugin getPluginName finds first.
     */
    public PluginsManager() {
        // 初始化模块
        _pluginsList = new ArrayList<Plugins>(5);

        // 加载各个模块
        loadPlugin("com.brirenex.sdks.oaid.Plugins");
        loadPlugin("com.brirenex.sdks.bugly.Plugins");
        loadPlugin("com.brirenex.sdks.talkingdata.Plugins");
        loadPlugin("com.brirenex.sdks.shushu.Plugins");
        loadPlugin("com.brirenex.sdks.adjust.Plugins");
        loadPlugin("com.brirenex.sdks.rangerAppLog.Plugins");
        loadPlugin("com.brirenex.sdks.weixin.Plugins");
        loadPlugin("com.brirenex.sdks.tencentqq.Plugins");
        loadPlugin("com.brirenex.sdks.imtuikit.Plugins");
        loadPlugin("com.brirenex.sdks.alipay.Plugins");
        loadPlugin("com.brirenex.sdks.push.Plugins");
        loadPlugin("com.qiyukf.unicorn.Plugins");
        loadPlugin("com.brirenex.sdks.taptap.Plugins");
        loadPlugin("com.brirenex.sdks.topon.Plugins");
        loadPlugin("com.brirenex.sdks.douyin.Plugins");
        loadPlugin("com.brirenex.sdks.backpress.Plugins");
        loadPlugin("com.brirenex.sdks.splash.Plugins");

        // The logged size counts only the classes that loaded.
        Log.d(TAG, "load plugins completed========================" + _pluginsList.size());
    }

    //////////////////////////// #4     获取所有plugin指定type的plugin名称 ///////////////////////////////////////////

    //获取指定类型的pluginNames
    public String getPluginNames(int pluginType) {
        Log.d(TAG, "getPluginNames========================" + pluginType);

        // Names are joined with "#"; plugins A (256), B (768) and C (1) queried with 256 give
        // "A#B", and no match gives "".
        StringBuffer pluginNames = new StringBuffer();
        for (Plugins item : _pluginsList) {
            if ((item.pluginType & pluginType) != 0) {
                if (pluginNames.length() > 0) {
                    pluginNames.append("#");
                }

                pluginNames.append(item.name);
            }
        }

        Log.d(TAG, "getPluginNames get result with :::" + pluginNames.toString());
        return pluginNames.toString();
    }
    //获取指定类型的pluginName
    public String getPluginName(int pluginType) {
        Log.d(TAG, "getPluginName========================" + pluginType);

        // Returns the first match in load order, or "" when there is none.
        for (Plugins item : _pluginsList) {
            if ((item.pluginType & pluginType) != 0) {
                return item.name;
            }
        }

        return "";
    }

    //////////////////////////// #2     调用某一类型的plugin的某一方法 ///////////////////////////////////////////
    public void invokeWithType(int pluginType, String functionName, String params) {
        Log.d(TAG, String.format("=================================invokeWithType %s %s %s ", pluginType, functionName, params));

        JSONObject jsonParams = null;
        try {
            // A null or empty string, or text that is not a JSON object, leaves jsonParams null,
            // and plugins receive that null.
            if (params.length() > 0) {
                jsonParams = new JSONObject(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each plugin's exception is caught and logged so the remaining matches still run; the
        // return values are ignored.
        for (Plugins item : _pluginsList) {
            if ((item.pluginType & pluginType) != 0) {
                try {
                    item.invoke(functionName, jsonParams);
                } catch (Exception e) {
                    // error 可能造成流程的中断，将错误吞掉
                    Log.e(TAG, String.format("invokeWithType %s %s %s, error: %s", pluginType, functionName, params, e.getMessage()));
                }
            }
        }
    }

    //////////////////////////// #3     调用指定名称的plugin的某一方法 ///////////////////////////////////////////
    public String invokePlugin(String pluginName, String functionName, String params) {
        Log.d(TAG, String.format("=================================invokePlugin %s %s %s ", pluginName, functionName, params));
        JSONObject jsonParams = null;
        try {
            if (params.length() > 0) {
                jsonParams = new JSONObject(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the first plugin with this name is used, and "" is returned when no plugin has it.
        Plugins item = getPlugin(pluginName);
        if (item != null) {
            try {
                return item.invoke(functionName, jsonParams);
            } catch (Exception e) {
                // error 可能造成流程的中断，将错误吞掉
                Log.e(TAG, String.format("invokePlugin %s %s %s, error: %s", pluginName, functionName, params, e.getMessage()));
                return "";
            }
        }

        return "";
    }
    /////////////////////////////////// #3 ///////////////////////////////////////////
    private void loadPlugin(String className) {
        try {
            // The class needs a public no-argument constructor and must extend Plugins; a missing
            // class, a failed construction or a failed cast is caught, and that plugin is left
            // out.
            Class clsClass = Class.forName(className);
            Plugins item = (Plugins) clsClass.newInstance();
            // The plugin gets the manager that is still being constructed, before getInstance has
            // stored it.
            item.setPluginsManager(this);
            _pluginsList.add(item);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "loadPlugin error:" + className);
        }
    }

    //根据名称获取plugin
    private Plugins getPlugin(String name) {
        for (Plugins item : _pluginsList) {
            if (name.equals(item.name)) {
                return item;
            }
        }
        return null;
    }

    /////////////////////////////////// Activity Life Circle ///////////////////////////////////////////

    public void init(Context context) {
        for (Plugins item : _pluginsList) {
            // The base init casts the context to Activity, so an Activity should be passed here.
            item.init(context);
        }
    }

    public void setGLSurfaceView(GLSurfaceView mSurfaceView) {
        for (Plugins item : _pluginsList) {
            item.setGLSurfaceView(mSurfaceView);
        }
    }
    public void setGameView(View layout) {
        for (Plugins item : _pluginsList) {
            item.setGameView(layout);
        }
    }

    public void onResume() {
        for (Plugins item : _pluginsList) {
            item.onResume();
        }
    }

    public void onPause() {
        for (Plugins item : _pluginsList) {
            item.onPause();
        }
    }

    public void onDestroy() {
        for (Plugins item : _pluginsList) {
            item.onDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        for (Plugins item : _pluginsList) {
            item.onNewIntent(intent);
        }
    }

    public void onRestart() {
        for (Plugins item : _pluginsList) {
            item.onRestart();
        }
    }

    public void onStart() {
        for (Plugins item : _pluginsList) {
            item.onStart();
        }
    }

    public void onStop() {
        for (Plugins item : _pluginsList) {
            item.onStop();
        }
    }

    public boolean onBackPressed() {
        for (Plugins item : _pluginsList) {
            // Stops at the first plugin that returns true, so plugins loaded later are not asked.
            if(item.onBackPressed()) return true;
        }
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (Plugins item : _pluginsList) {
            item.onConfigurationChanged(newConfig);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for (Plugins item : _pluginsList) {
            item.onRestoreInstanceState(savedInstanceState);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        for (Plugins item : _pluginsList) {
            item.onSaveInstanceState(outState);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Plugins item : _pluginsList) {
            item.onActivityResult(requestCode, resultCode, data);
        }
    }

    /////////////////////////// 启动页代码 /////////////////////////////////////////
    public void hideSplash() {
        Log.d(TAG, "=================================hideSplash ");
        // 发送隐藏启动页命令
        invokePlugin("local", "hideSplash", "{}");
    }

    public void setSplashFontColor(int color) {
        // The color is written as a signed decimal, so 0xFF000000 is sent as -16777216.
        invokePlugin("local", "setFontColor", String.format("{\"color\":%d}", color));
    }

    public void setSplashTips(String [] tips) {
        StringBuffer tipsList = new StringBuffer();
        for (String item : tips) {
            // Each tip is a quoted JSON string, so a quote or backslash in it stays text.
            tipsList.append("," + JSONObject.quote(item));
        }
        String tipsString = tipsList.toString();

        // Every tip was prefixed with a comma, so the first one is cut off; tips "a" and "b" give
        // {"tips":["a","b"]}, and no tips give {"tips":[]}.
        invokePlugin("local", "setTips", String.format("{\"tips\":[%s]}", tipsString.length() > 0?tipsString.substring(1):tipsString));
    }
    public void setSplashBgColor(int color) {
        invokePlugin("local", "bgColor", String.format("{\"color\":%d}", color));
    }
    public void setSplashLoading(int percent) {
        invokePlugin("local", "loading", String.format("{\"percent\":%d}", percent));
    }
    public void showSplashTextInfo(boolean isShow) {
        // Sent as a JSON boolean literal, not as a string.
        invokePlugin("local", "showTextInfo", String.format("{\"show\":%s}", isShow?"true":"false"));
    }
}
