/*
 * Stand-in for the IM SDK's group manager (the IM SDK is not served by any registry): the groups
 * that V2TIMManager keeps.
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMGroupManager {
    private final V2TIMManager server = V2TIMManager.getInstance();

    public void getJoinedGroupList(V2TIMValueCallback<List<V2TIMGroupInfo>> callback) {
        if (server.loginUser == null) {
            callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<V2TIMGroupInfo> joined = new ArrayList<>();
        for (V2TIMGroupInfo group : server.groups.values()) {
            if (group.members.containsKey(server.loginUser)) {
                joined.add(group);
            }
        }
        callback.onSuccess(joined);
    }

    /** Mutes a member for the given seconds; 0 lifts the mute. */
    public void muteGroupMember(String groupID, String userID, int seconds, V2TIMCallback callback) {
        V2TIMGroupInfo group = server.groups.get(groupID);
        // Any signed-in user may mute any member here, themselves included, whereas the IM SDK
        // lets only the group's owner or administrators mute members.
        if (server.loginUser == null || group == null || !group.members.containsKey(userID)) {
            callback.onError(V2TIMManager.ERR_NOT_GROUP_MEMBER, userID + " is not a member of " + groupID);
            return;
        }
        group.mutedUntil.put(userID, System.currentTimeMillis() + seconds * 1000L);
        callback.onSuccess();
    }

    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        List<V2TIMGroupInfoResult> results = new ArrayList<>();
        for (String groupID : groupIDList) {
            V2TIMGroupInfo group = server.groups.get(groupID);
            results.add(group == null ? new V2TIMGroupInfoResult(V2TIMManager.ERR_NOT_FOUND, "no group " + groupID, null)
                    : new V2TIMGroupInfoResult(0, "", group));
        }
        callback.onSuccess(results);
    }
}
