/*
 * Stand-in for the TapTap login SDK's settings (the TapTap SDK is not served by any registry).
 */
package com.taptap.sdk;

public class LoginSdkConfig {
    public RegionType regionType;
}
