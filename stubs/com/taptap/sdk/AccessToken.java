/*
 * Stand-in for the TapTap login SDK's AccessToken (the TapTap SDK is not served by any registry).
 */
package com.taptap.sdk;

public class AccessToken {
}
