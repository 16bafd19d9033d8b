/*
 * Stand-in for the TapTap login SDK (the TapTap SDK and its sign-in service are not served by any
 * registry). Nobody can sign in here: there is no current profile, and a started login reports a
 * cancel to the registered callback.
 */
package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;

public class TapLoginHelper {
    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken accessToken);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    private static TapLoginResultCallback callback;

    public static void init(Context context, String clientId, LoginSdkConfig config) {
    }

    public static void registerLoginCallback(TapLoginResultCallback loginCallback) {
        callback = loginCallback;
    }

    public static void startTapLogin(Activity activity, String... permissions) {
        if (callback != null) {
            callback.onLoginCancel();
        }
    }

    public static Profile getCurrentProfile() {
        return null;
    }

    public static void logout() {
    }
}
