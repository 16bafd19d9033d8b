/*
 * Stand-in for the IM SDK's settings (the IM SDK is not served by any registry; V2TIMManager is the
 * in-memory IM server in its place).
 */
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
    int logLevel;

    /**
     * The level is stored but nothing here reads it, so logging does not change, unlike in the IM
     * SDK.
     */
    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }
}
