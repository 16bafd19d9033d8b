/*
 * Stand-in for the push SDK's local notification (the push SDK is not served by any registry).
 * XGPushManager shows it at its date ("yyyyMMdd"), hour and minute.
 */
package com.tencent.android.tpush;

public class XGLocalMessage {
    int type;
    String title;
    String content;
    String date;
    String hour;
    String min;
    long builderId;
    int actionType;
    String intent;
    int ring;
    int iconType;
    String iconRes;
    int badgeType;

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public void setBuilderId(long builderId) {
        this.builderId = builderId;
    }

    public void setAction_type(int actionType) {
        this.actionType = actionType;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public void setRing(int ring) {
        this.ring = ring;
    }

    public void setIcon_type(int iconType) {
        this.iconType = iconType;
    }

    public void setIcon_res(String iconRes) {
        this.iconRes = iconRes;
    }

    public void setBadgeType(int badgeType) {
        this.badgeType = badgeType;
    }
}
