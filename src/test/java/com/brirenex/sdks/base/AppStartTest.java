/*
 * Runs against the app as AppTestCase starts it. It checks that every plugin is registered in
 * order and that push init leaves the bridge configured. It also checks that an unconsumed back
 * press finishes the Activity, that configuration changes reach plugins without recreating the
 * Activity, that calls route by type number and by name, and that script callbacks need a handler.
 */
package com.brirenex.sdks.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;

import com.brirenex.sdks.push.PushServiceBridge;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

public class AppStartTest extends AppTestCase {

    @Test
    public void appStartsEveryPluginOfTheBuild() {
        // With -1 the list holds every plugin of this build, joined by "#" in registration order.
        assertEquals("bugly#talkingdata#shushu#rangerAppLog#weixin#tencentqq#imtuikit#push#taptap#topon#local",
                PluginsManager.getInstance().getPluginNames(-1));
        // The push plugin's init read the access id and key: with them the device registers.
        PushServiceBridge.Manager.registerPush();
        assertFalse(PushServiceBridge.Config.getToken().isEmpty());
        // No plugin consumes the back press, so the Activity handles it.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The controller drives the remaining lifecycle through to destroy, and each step is
        // forwarded to the manager.
        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void rotationKeepsTheGameAndReachesThePlugins() throws Exception {
        final Configuration[] seen = new Configuration[1];
        // The manager keeps its plugins in a private list, so reflection adds a probe plugin that
        // records the configuration it is given.
        Field list = PluginsManager.class.getDeclaredField("_pluginsList");
        list.setAccessible(true);
        ((List<Plugins>) list.get(PluginsManager.getInstance())).add(new Plugins("probe", 0) {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                seen[0] = newConfig;
            }
        });
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The same instance comes back, so the Activity was not recreated and the game view
        // survives the rotation.
        assertSame(activity, controller.configurationChange(landscape).get());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, seen[0].orientation);
    }

    @Test
    public void managerRoutesByTypeAndByName() {
        PluginsManager manager = PluginsManager.getInstance();
        assertEquals("talkingdata", manager.getPluginName(512));
        // An unknown plugin name gives an empty string, not a success JSON.
        assertEquals("", invoke("nosuch", "init", "{}"));
        invoke("talkingdata", "talkingDataInitDelay", "");
        invoke("rangerAppLog", "rangerAppLogInitDelay", "");

        // Type 512 reaches both talkingdata and rangerAppLog: one logs the order id as orderId,
        // the other logs it as content_id.
        manager.invokeWithType(512, "onPayResult", "{\"success\":1,\"orderId\":\"o-512\",\"price\":6}");
        assertTrue(lastLog("TalkingData").contains("\"orderId\":\"o-512\""));
        assertTrue(lastLog("AppLog").contains("\"content_id\":\"o-512\""));

        // talkingdata throws on unreadable params, and rangerAppLog is still asked.
        manager.invokeWithType(512, "onPayResult", "not json");
        int errors = 0;
        for (String message : logs("PluginsManager")) {
            errors += message.startsWith("invokeWithType 512 onPayResult not json, error") ? 1 : 0;
        }
        // Each of the two plugins logs one error line, which gives a count of 2.
        assertEquals(2, errors);
    }

    @Test
    public void scriptCallbackNeedsAHandler() throws Exception {
        invoke("push", "pushSdkEvent", "{\"event\":\"test\"}");
        // Without a "handler" no script is evaluated at all.
        assertTrue(scripts().isEmpty());
        invoke("push", "pushSdkEvent", "{\"event\":\"test\",\"handler\":7}");
        // The answer is a call to androidcallback00 whose JSON starts with the handler and a code
        // of 0.
        assertTrue(scripts().get(0).startsWith("androidcallback00({\"handler\":7,\"code\":0,"));
        assertEquals("test", callback(7).getJSONObject("params").getString("state"));
    }
}
