package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush SDK's BasicPushNotificationBuilder: the look of the notifications the
 * push service posts (icon, flags, defaults). Here it only holds the values it is given.
 */
public class BasicPushNotificationBuilder {

    /** 状态栏图标（drawable 资源 id） */
    public int statusBarDrawable;
    /** Notification.flags，如 FLAG_AUTO_CANCEL */
    public int notificationFlags;
    /** Notification.defaults，如 DEFAULT_SOUND | DEFAULT_VIBRATE */
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
