/*
 * Stand-in for the TapTap login SDK's region (the TapTap SDK is not served by any registry).
 */
package com.taptap.sdk;

public enum RegionType {
    CN
}
