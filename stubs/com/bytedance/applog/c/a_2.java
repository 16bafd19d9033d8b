/*
 * Stand-in for the AppLog SDK's game events (the AppLog SDK is not served by any registry). The
 * names are those that the project calls: a register event and a purchase event.
 */
package com.bytedance.applog.c;

import org.json.JSONException;
import org.json.JSONObject;

public class a_2 {
    /** A register event: the register method and whether it succeeded. */
    public static void a(String method, boolean success) {
        try {
            com.bytedance.applog.a_2.onEvent("register", new JSONObject().put("method", method).put("is_success", success));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** A purchase event. */
    public static void a(String contentType, String contentName, String contentId, int contentNumber,
                         String paymentChannel, String currency, boolean success, int currencyAmount) {
        try {
            com.bytedance.applog.a_2.onEvent("purchase", new JSONObject().put("content_type", contentType)
                    .put("content_name", contentName).put("content_id", contentId).put("content_num", contentNumber)
                    .put("payment_channel", paymentChannel).put("currency", currency).put("is_success", success)
                    .put("currency_amount", currencyAmount));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
