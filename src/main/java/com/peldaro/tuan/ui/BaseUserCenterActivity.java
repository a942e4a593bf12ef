/*
 * Reports each resume and pause of its subclasses to Umeng analytics for page tracking, after the
 * framework's own handling has run.
 */
package com.peldaro.tuan.ui;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * 个人中心各页面的基类：友盟页面统计。
 * 不设置布局，子类在 onCreate 中自行 setContentView。
 */
public class BaseUserCenterActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);    //友盟页面跟踪
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);    //友盟页面跟踪
    }
}
