/*
 * Base for the Robolectric tests. Before each test it clears the PluginsManager singleton and
 * builds AppActivity through a full setup, with an optional launch intent. The helpers read back
 * Robolectric's ShadowLog: each evaluated script is logged under the bridge's tag. From those
 * scripts, callbacks and notified pick out androidcallback00 and onAndroidNotify00 calls and parse
 * their arguments.
 */
package com.brirenex.sdks.base;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Log;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as the host does and reads what reaches the script engine and the SDKs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;
    /** Bugly's database, made where Bugly first started: in the first test's app. */
    protected static File buglyDatabase;

    @Before
    public void startApp() throws Exception {
        // One class loader serves every test: each test gets a manager with new plugins.
        java.lang.reflect.Field instance = PluginsManager.class.getDeclaredField("s_instance");
        instance.setAccessible(true);
        // Nulling the static field makes the next getInstance create a fresh manager, which
        // AppActivity then fills with new plugins.
        instance.set(null, null);
        controller = Robolectric.buildActivity(AppActivity.class, launchIntent());
        // setup() runs create, start, postCreate, resume and visible, so the manager has seen the
        // full start before the test body runs.
        activity = controller.setup().get();
        if (buglyDatabase == null) {
            buglyDatabase = activity.getDatabasePath("bugly_db_");
        }
    }

    protected Intent launchIntent() {
        // With null Robolectric uses a default launch intent, which has no data, so JavaExport
        // gets ""; subclasses override this to pass data.
        return null;
    }

    protected static String invoke(String plugin, String functionName, String params) {
        return PluginsManager.getInstance().invokePlugin(plugin, functionName, params);
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    protected static String lastLog(String tag) {
        List<String> messages = logs(tag);
        // Gives null when nothing was logged under the tag.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    protected static List<String> scripts() {
        // The scripts come back in the order they were evaluated, because the log keeps insertion
        // order.
        return logs(Cocos2dxJavascriptJavaBridge.TAG);
    }

    /** Every androidcallback00 for the handler, in order, each with its "params" parsed. */
    protected static List<JSONObject> callbacks(int handler) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String script : scripts()) {
            if (script.startsWith("androidcallback00(")) {
                // 18 is the length of "androidcallback00(", and the final ")" is dropped, so
                // androidcallback00({"handler":7}) yields {"handler":7}.
                JSONObject call = new JSONObject(script.substring(18, script.length() - 1));
                if (call.getInt("handler") == handler) {
                    // "params" arrives as a JSON string and is replaced by the parsed object; a
                    // missing value parses as {}. put returns the same object.
                    found.add(call.put("params", new JSONObject(call.optString("params", "{}"))));
                }
            }
        }
        return found;
    }

    /** The last androidcallback00 for the handler. */
    protected static JSONObject callback(int handler) throws Exception {
        List<JSONObject> found = callbacks(handler);
        // An absent callback fails with a readable message rather than an index error.
        assertTrue("no callback for handler " + handler, !found.isEmpty());
        return found.get(found.size() - 1);
    }

    /** The payload of the last onAndroidNotify00 of the plugin and name, or null. */
    protected static String notified(String plugin, String name) {
        // The prefix looks like onAndroidNotify00("imtuikit", "chatLogin", ; the payload is
        // whatever follows it minus the closing paren, and the last match wins.
        String prefix = String.format("onAndroidNotify00(\"%s\", \"%s\", ", plugin, name);
        String found = null;
        for (String script : scripts()) {
            if (script.startsWith(prefix)) {
                found = script.substring(prefix.length(), script.length() - 1);
            }
        }
        return found;
    }
}
