/*
 * Wraps the XG push SDK behind static calls that all take their Android context from one shared
 * field. setContext stores the application context and must be called before anything in Config or
 * Manager, since each call passes that field to XGPushConfig or XGPushManager. Config forwards
 * settings such as access credentials, vendor channel ids and debug flags. Manager performs
 * registration, account, tag, attribute and local-notification operations, turning string
 * arguments from the plugin layer into the SDK's lists, sets, maps and message objects. Most SDK
 * callbacks here are empty, so the results of those operations are not reported back.
 */
package com.brirenex.sdks.push;

import android.content.Context;
import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PushServiceBridge {

    /**
     * Shared by every method below, and null until setContext runs.
     */
    private static Context sContext;

    /**
     * Keeps the application context rather than the one passed in, so the stored reference is not
     * tied to an activity's lifetime.
     */
    public static void setContext(Context context) {
        PushServiceBridge.sContext = context.getApplicationContext();
    }

    public static void testXXXX()
    {
        Log.d("TPush", "testXXXX");
    }

    public static class Config {

        /**
         * Initialises the SDK config first. It then sets credentials only when the id is not 0 and
         * the key is not null; otherwise no credentials are set here.
         */
        public static void init( long iAccessId,  String strAccessKey ){
            XGPushConfig.init(sContext);
            if( iAccessId != 0 && strAccessKey != null )
                PushServiceBridge.Config.setAccessId(iAccessId, strAccessKey);
        }


        public static String getOtherPushToken() {
            return XGPushConfig.getOtherPushToken(sContext);
        }

        public static String getOtherPushType() {
            return XGPushConfig.getOtherPushType(sContext);
        }

        public static String getToken() {
            return XGPushConfig.getToken(sContext);
        }

        public static void enableDebug(boolean enable) {
            XGPushConfig.enableDebug(sContext, enable);
        }

        public static void enableHuaweiV3Update(boolean enable) {
            XGPushConfig.enableHuaweiV3Update(sContext, enable);
        }

        public static void enableOppoNotification(boolean enable) {
            XGPushConfig.enableOppoNotification(sContext, enable);
        }

        public static void enableOtherPush(boolean enable) {
            XGPushConfig.enableOtherPush(sContext, enable);
        }

        public static void enablePullUpOtherApp(boolean enable) {
            XGPushConfig.enablePullUpOtherApp(sContext, enable);
        }

        public static void enableShowInMsg(boolean enable) {
            XGPushConfig.enableShowInMsg(sContext, enable);
        }

        /**
         * The id and key are written by two separate SDK calls. The plugin's init reaches this
         * method directly, without going through Config.init.
         */
        public static void setAccessId(long accessId, String accessKey) {
            XGPushConfig.setAccessId(sContext, accessId);
            XGPushConfig.setAccessKey(sContext, accessKey);
        }

        public static void setMiPushAppId(String appId, String appKey) {
            XGPushConfig.setMiPushAppId(sContext, appId);
            XGPushConfig.setMiPushAppKey(sContext, appKey);
        }

        public static void setMzPushAppId(String appId, String appKey) {
            XGPushConfig.setMzPushAppId(sContext, appId);
            XGPushConfig.setMzPushAppKey(sContext, appKey);
        }

        public static void setNotificationChannelID(String channelId, String channelName) {
            XGPushConfig.setNotificationChannelID(sContext, channelId);
            XGPushConfig.setNotificationChannelName(sContext, channelName);
        }

        public static void setOppoPushAppId(String appId, String appKey) {
            XGPushConfig.setOppoPushAppId(sContext, appId);
            XGPushConfig.setOppoPushAppKey(sContext, appKey);
        }
    }


    public static class Manager
    {
        /**
         * Both callback methods are empty, so neither the success nor the failure of registration
         * is logged or returned.
         */
        public static void registerPush()
        {
            Log.d("TPush", "registerPush");
            XGPushManager.registerPush(sContext, new XGIOperateCallback() {
                public void onSuccess(Object data, int flag) {
                }

                public void onFail(Object data, int errCode, String msg) {
                }
            });
        }

        /**
         * Unlike registerPush, this logs the outcome, including the error code and message on
         * failure.
         */
        public static void unregisterPush() {
            XGPushManager.unregisterPush(sContext, new XGIOperateCallback() {
                public void onSuccess(Object data, int flag) {
                    Log.d("TPush", "反注册成功");
                }

                public void onFail(Object data, int errCode, String msg) {
                    Log.d("TPush", "反注册失败，错误码：" + errCode + ",错误信息：" + msg);
                }
            });
        }

        /**
         * Wraps the single account string as one AccountInfo with the UNKNOWN account type value.
         * The callback ignores the result.
         */
        public static void upsertAccounts(String account) {
            List<XGPushManager.AccountInfo> accounts = new ArrayList<>();
            accounts.add(new XGPushManager.AccountInfo(XGPushManager.AccountType.UNKNOWN.getValue(), account));
            XGPushManager.upsertAccounts(sContext, accounts, new XGIOperateCallback() {
                public void onSuccess(Object data, int flag) {
                }

                public void onFail(Object data, int errCode, String msg) {
                }
            });
        }

        public static void delAccounts() {
            XGPushManager.clearAccounts(sContext);
        }

        public static void clearAndAppendTags(String tags) {
            // Splits on commas without trimming and puts the parts in a set, so duplicates
            // collapse: "a,b,a" gives {a, b}, while "a, b" keeps " b" with its leading space.
            // Trailing empty parts are dropped by split.
            String[] tagArray = tags.split(",");
            HashSet<String> set = new HashSet<>(Arrays.asList(tagArray));

            // The operation name ends with the current time in milliseconds, so each call gets its
            // own name.
            XGPushManager.clearAndAppendTags(sContext, "clearAndAppendTags :" + System.currentTimeMillis(), set, new XGIOperateCallback() {
                public void onSuccess(Object data, int flag) {
                }

                public void onFail(Object data, int errCode, String msg) {
                }
            });
        }

        public static void clearTags() {
            XGPushManager.clearTags(sContext);
        }

        /**
         * Turns a JSON object text into a string map and sends it under the fixed name
         * "addAttributes-test". Any parse error is caught and printed, and then nothing is sent.
         */
        public static void upsertAttributes(String msgData) {
            XGIOperateCallback callback = new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                }
            };
            try {
                JSONObject json = new JSONObject(msgData);
                Map<String, String> attributes = new HashMap<>();
                Iterator<String> iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = String.valueOf(iterator.next());
                    // getString coerces non-string values to text, so {"level":5} maps level to
                    // "5".
                    String value = json.getString(key);
                    attributes.put(key, value);
                }
                String uuid = "addAttributes-test";
                XGPushManager.upsertAttributes(sContext, uuid, attributes, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static void clearAttributes() {
            // Uses the fixed operation name "cleanAttributes-test" and ignores the result.
            XGPushManager.clearAttributes(sContext, "cleanAttributes-test", new XGIOperateCallback() {
                @Override
                    public void onSuccess(Object data, int flag) {
                    }

                @Override
                    public void onFail(Object data, int errCode, String msg) {
                    }
                });
        }

        public static void clearLocalPushs() {
            Log.d("TPush", "clearLocalPushs");
            XGPushManager.clearLocalNotifications(sContext);
        }

        /**
         * Reads type, title, content, date, hour, minutes, extr and min_img from the JSON text. If
         * any of them is missing or of the wrong kind, the exception is caught and no notification
         * is added.
         */
        public static void createLocalPush(String msgData) {
            try {
                JSONObject msg = new JSONObject(msgData);
                XGLocalMessage localPush = new XGLocalMessage();
                localPush.setType(msg.getInt("type"));
                localPush.setTitle(msg.getString("title"));
                localPush.setContent(msg.getString("content"));
                localPush.setDate(msg.getString("date"));
                localPush.setHour(msg.getString("hour"));
                localPush.setMin(msg.getString("minutes"));
                localPush.setBuilderId(0L);
                localPush.setAction_type(3);
                localPush.setIntent("basketball://share?data=\"" + msg.getString("extr") + "\"");
                localPush.setRing(1);
                localPush.setIcon_type(1);
                localPush.setIcon_res(msg.getString("min_img"));
                localPush.setBadgeType(-1);
                XGPushManager.addLocalNotification(sContext, localPush);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
