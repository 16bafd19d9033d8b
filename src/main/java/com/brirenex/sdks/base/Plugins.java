/*
 * Base class for the plugins that PluginsManager loads by reflection. Each subclass passes a name
 * and a type bit mask to the constructor. It then receives the invoke, view and activity lifecycle
 * calls that the manager forwards, and it answers the script side by building call strings for
 * Adpter.call_java_script. init must run before anything reads mActivity or isDebug, and
 * setPluginsManager must run before the pay helpers, because they call mPluginsMgr. The lifecycle
 * methods are empty hooks that subclasses override as needed.
 */
package com.brirenex.sdks.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import org.json.JSONObject;

public class Plugins {
    // 插件类型
    public int pluginType = 0;

    // 插件名称
    public String name = null;

    // UI 相关
    private GLSurfaceView mSurfaceView;
    /**
     * Set by setGameView and preferred over the surface view's parent in getParentView.
     */
    private RelativeLayout parentView;

    // Activity 的引用
    protected Activity mActivity = null;
    // 调度管理器实例
    protected PluginsManager mPluginsMgr = null;

    // 是否为调试环境
    protected boolean isDebug = false;

    public Plugins(String name, int pluginType) {
        this.name = name;
        this.pluginType = pluginType;
    }

    public void setPluginsManager(PluginsManager mgr) {
        mPluginsMgr = mgr;
    }

    protected void notifyJavascript(String type, String name, String json) {
        // json goes in unquoted as the third argument, so it must already be a valid object or
        // value; for example type "pay", name "x", json "{}" gives onAndroidNotify00("pay", "x",
        // {}).
        String evalString = String.format("onAndroidNotify00(\"%s\", \"%s\", %s)", type, name, json);
        Log.d("PluginBase", "notifyJavascript evalString " + evalString);
        Adpter.call_java_script(evalString);
    }

    protected void _handlerCallback(JSONObject params, int code, String msg) {
        if (params == null) {
            return;
        }
        // A missing or non-numeric "handler" reads as 0, so no callback is sent unless the caller
        // supplied a positive handler id.
        int handler =  params.optInt("handler");
        if (handler > 0) {
            if (msg != null) {
                try {
                    // msg is written into the caller's own params object, which is then sent back
                    // whole.
                    params.put("msg", msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            callback(handler, code, params);
        }
    }

    /**
     * params is stored as a serialized string inside the outer object, so the script side must
     * parse it a second time; handler 3, code 0 and params {"a":1} give
     * androidcallback00({"handler":3,"code":0,"params":"{\"a\":1}"}).
     */
    protected void callback(int handler, int code, JSONObject params) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("handler", handler);
            obj.put("code", code);

            if (params != null) {
                obj.put("params", params.toString());
            }
        } catch (Exception e) {
            // 不会发生
            e.printStackTrace();
            // On a JSON failure nothing is sent to the script side.
            return;
        }

        String command = String.format("androidcallback00(%s)", obj.toString());

        Adpter.call_java_script(command);
    }

    protected void callbackByFunc(String cb_func, JSONObject params) {
        // cb_func is used verbatim as the function name, and params is passed as an object
        // literal.
        String command = String.format("%s(%s)", cb_func, params.toString());

        Adpter.call_java_script(command);
    }

    /**
     * Default for plugins that accept no functions; invokePlugin returns this string to its
     * caller, while invokeWithType discards it.
     */
    public String invoke(String functionName, JSONObject params) {
        return "";
    }

    /////////////////////////////////////////////////// Activity Life Circle ///////////////////////////////////////////////////////////////////

    public void init(Context context) {
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        mActivity = (Activity) context;

        // True only when the app is built with the debuggable flag set.
        isDebug = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    public void onRestart() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    /**
     * Returning true makes PluginsManager.onBackPressed stop and report the press as handled.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /////////////////////////////////////////////////// UI ///////////////////////////////////////////////////////////////////
    public void setGLSurfaceView(GLSurfaceView mSurfaceView) {
        this.mSurfaceView = mSurfaceView;
    }
    public void setGameView(View layout) {
        this.parentView = (RelativeLayout)layout;
    }
    /**
     * Falls back to the surface view's parent, which must be a RelativeLayout for the cast to
     * succeed, and gives null when neither view has been set.
     */
    public RelativeLayout getParentView() {
        if (parentView != null) {
            return parentView;
        }
        if (mSurfaceView != null) {
            return (RelativeLayout) mSurfaceView.getParent();
        }
        return null;
    }

    /////////////////////////////////////////////////// Pay ///////////////////////////////////////////////////////////////////
    protected void onPayRequest(String sdkOrderId, String orderinfoId, JSONObject product) {
        try {
            // Copies product through its string form so the added keys do not change the caller's
            // object.
            JSONObject params = new JSONObject(product.toString());
            params.put("orderId", sdkOrderId);
            params.put("priceType", orderinfoId);
            params.put("sdkname", name);

            // Every loaded plugin whose type shares a bit with 512 receives "onRequestPay".
            mPluginsMgr.invokeWithType(512, "onRequestPay", params.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onPaySuccess(String sdkOrderId) {
        try {
            JSONObject params = new JSONObject();
            params.put("orderId", sdkOrderId);
            // success is sent as the number 1, not as a JSON boolean.
            params.put("success", 1);

            mPluginsMgr.invokeWithType(512, "onPayResult", params.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
