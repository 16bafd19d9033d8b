/*
 * Stand-in for the IM SDK's operation callback (the IM SDK is not served by any registry; V2TIMManager is the
 * in-memory IM server in its place).
 */
package com.tencent.imsdk.v2;

public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
