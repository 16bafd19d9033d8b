/*
 * Stand-in for the IM SDK's message (the IM SDK is not served by any registry; V2TIMManager is the
 * in-memory IM server in its place).
 */
package com.tencent.imsdk.v2;

public class V2TIMMessage {
    /** The element type of a text message. */
    static final int ELEM_TYPE_TEXT = 1;

    String msgID;
    String sender;
    String nickName;
    String faceUrl;
    long timestamp;
    String groupID;
    V2TIMTextElem textElem;

    public String getMsgID() {
        return msgID;
    }

    public String getSender() {
        return sender;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getGroupID() {
        return groupID;
    }

    public int getElemType() {
        return ELEM_TYPE_TEXT;
    }

    public V2TIMTextElem getTextElem() {
        return textElem;
    }
}
