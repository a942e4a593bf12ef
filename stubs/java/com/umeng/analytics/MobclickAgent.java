package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent: page tracking and online config. There is
 * no analytics service here, so every call does nothing.
 */
public class MobclickAgent {

    private MobclickAgent() {
    }

    /** 更新在线参数 */
    public static void updateOnlineConfig(Context context) {
    }

    /** 页面进入前台 */
    public static void onResume(Context context) {
    }

    /** 页面离开前台 */
    public static void onPause(Context context) {
    }

    /** 进程即将被杀死，保存统计数据 */
    public static void onKillProcess(Context context) {
    }
}
