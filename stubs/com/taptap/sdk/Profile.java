/*
 * Stand-in for the TapTap login SDK's Profile (the TapTap SDK is not served by any registry).
 */
package com.taptap.sdk;

public class Profile {
}
