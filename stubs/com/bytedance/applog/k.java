/*
 * Stand-in for the AppLog SDK's start settings (the AppLog SDK is not served by any registry). The
 * names are those that the project calls; each setting is kept under the name that sets it.
 */
package com.bytedance.applog;

import org.json.JSONException;
import org.json.JSONObject;

public class k {
    final String appId;
    final String channel;
    final JSONObject settings = new JSONObject();

    public k(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void b(int value) {
        set("b", value);
    }

    public void c(boolean value) {
        set("c", value);
    }

    public void i(boolean value) {
        set("i", value);
    }

    public void a(boolean value) {
        set("a", value);
    }

    private void set(String name, Object value) {
        try {
            settings.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
