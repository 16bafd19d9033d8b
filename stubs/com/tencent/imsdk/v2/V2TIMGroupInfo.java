/*
 * Stand-in for the IM SDK's group (the IM SDK is not served by any registry; V2TIMManager is the
 * in-memory IM server in its place).
 */
package com.tencent.imsdk.v2;

import java.util.LinkedHashMap;
import java.util.Map;

public class V2TIMGroupInfo {
    final String groupID;
    final String groupType;
    final String groupName;
    final Map<String, V2TIMGroupMemberInfo> members = new LinkedHashMap<>();
    /** The time (ms) until which each muted member may not send. */
    final Map<String, Long> mutedUntil = new LinkedHashMap<>();

    V2TIMGroupInfo(String groupID, String groupType, String groupName) {
        this.groupID = groupID;
        this.groupType = groupType;
        this.groupName = groupName;
    }

    public String getGroupID() {
        return groupID;
    }
}
