package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush SDK's JPushInterface: the push service's entry point. There is no push
 * service here: it only remembers whether push is stopped, and carries the broadcast actions and
 * extras the SDK sends to the app's receiver.
 */
public class JPushInterface {

    /** 注册成功后 SDK 发出的广播，附带 EXTRA_REGISTRATION_ID */
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    /** 用户点开通知时 SDK 发出的广播 */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    /** 推送附带的 JSON 字符串 */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    /** 注册 id */
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";

    private static boolean stopped;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    /** 以 id 登记一种通知样式（这里没有通知可发） */
    public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
    }

    /** 停止推送：之后不再收到推送，直到恢复 */
    public static void stopPush(Context context) {
        stopped = true;
    }

    /** 恢复推送 */
    public static void resumePush(Context context) {
        stopped = false;
    }

    /** 推送是否已停止 */
    public static boolean isPushStopped(Context context) {
        return stopped;
    }
}
