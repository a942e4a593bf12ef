package com.peldaro.tuan.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.jpush.android.api.InstrumentedActivity;

import com.peldaro.tuan.utils.DialogUtil;
import com.peldaro.tuan.utils.NetUtils_FansTuan;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity 基类，用于初始化一些组件类。
 */
public abstract class BaseActivity extends InstrumentedActivity implements View.OnClickListener {

    public Context context;
    public ImageLoader imageLoader;
    public DisplayImageOptions smallOptions;
    public DisplayImageOptions fangOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The image options and context are set before setContentView and initView, so subclasses
        // may use them while building their views.
        super.onCreate(savedInstanceState);
        //图片加载
        imageLoader = ImageLoader.getInstance();
        smallOptions = NetUtils_FansTuan.getInstance().getRoundOptions();
        fangOptions = NetUtils_FansTuan.getInstance().getFangOptions();
        context = this;
        // Subclasses supply the layout, and their views are bound before listeners are attached.
        // initView must therefore not depend on setListener having run.
        setContentView(getLayoutId());
        initView();
        setListener();

        //友盟统计
        MobclickAgent.updateOnlineConfig(this);  //自动更新
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void setListener();

    /**
     * Empty default, so subclasses handle only the clicks they register.
     */
    @Override
    public void onClick(View v) {

    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);    //友盟页面跟踪
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);    //友盟页面跟踪
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so a loading dialog shown by this screen does not
        // outlive its window.
        DialogUtil.getInstance().dismissLoadingDialog();
        super.onDestroy();
    }
}
