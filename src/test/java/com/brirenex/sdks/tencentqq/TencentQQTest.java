/*
 * Checks the QQ login flow. doLogin opens the sign-in screen for a result, and the Activity's
 * result is turned into a callback to the handler that asked. Only one login is pending at a time,
 * and a result that arrives with none pending reaches no script.
 */
package com.brirenex.sdks.tencentqq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brirenex.sdks.base.AppTestCase;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class TencentQQTest extends AppTestCase {

    /** Starts a login for the handler and gives back the sign-in screen that it opened. */
    private ShadowActivity.IntentForResult login(int handler) {
        invoke("tencentqq", "doLogin", "{\"handler\":" + handler + "}");
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void loginResultReachesScript() throws Exception {
        ShadowActivity.IntentForResult signIn = login(11);
        // The sign-in screen is started with request code 11101, and its result comes back on that
        // code.
        assertEquals(11101, signIn.requestCode);
        // One login at a time: a second starts nothing.
        assertNull(login(12));
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(Tencent.KEY_RESPONSE, "{\"openid\":\"qq-open-id\"}"));
        assertEquals(0, callback(11).getInt("code"));
        assertEquals("qq-open-id", callback(11).getJSONObject("params").getString("openid"));
    }

    @Test
    public void cancelGives1002AndErrorGives1001() throws Exception {
        shadowOf(activity).receiveResult(login(13).intent, Activity.RESULT_CANCELED, null);
        assertEquals(1002, callback(13).getInt("code"));
        // A result code other than OK or cancelled, here RESULT_FIRST_USER, gives 1001.
        shadowOf(activity).receiveResult(login(14).intent, Activity.RESULT_FIRST_USER, null);
        assertEquals(1001, callback(14).getInt("code"));
    }

    @Test
    public void resultWithNoLoginPendingIsIgnored() {
        shadowOf(activity).callOnActivityResult(11101, Activity.RESULT_OK,
                new Intent().putExtra(Tencent.KEY_RESPONSE, "{}"));
        // The result matches no pending login, so no script is run.
        assertEquals(0, scripts().size());
    }
}
