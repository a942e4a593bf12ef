/*
 * Gives each subclass fragment the activity context, the shared ImageLoader and four display
 * options. It splits view setup into two steps. onCreateView fills those fields and returns the
 * view built by the subclass's initView. Later, onActivityCreated calls initData with the saved
 * state. The fields are public, so subclasses and their helpers read them directly.
 */
package com.peldaro.tuan.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.peldaro.tuan.utils.NetUtils_FansTuan;

/**
 * Fragment 基类：初始化 context、图片加载器与显示配置，再由子类 initView 建视图、initData 填数据。
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    public Context context;
    public View view;
    public ImageLoader imageLoader;
    public DisplayImageOptions smallOptions;
    public DisplayImageOptions bigOptions;
    public DisplayImageOptions scaleOptions;
    public DisplayImageOptions notRGBOptions;
    /**
     * 首页的侧滑菜单；不在 HomeActivity 中时为 null
     */
    public SlidingMenu slidingMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context, the image options and the menu are set before initView, so subclasses may use
        // them while building their views.
        context = getActivity();
        // getInstance returns the library's single loader, so every fragment shares one cache and
        // one configuration.
        imageLoader = ImageLoader.getInstance();
        smallOptions = NetUtils_FansTuan.getInstance().getRoundOptions();
        bigOptions = NetUtils_FansTuan.getInstance().getFangOptions();
        scaleOptions = NetUtils_FansTuan.getInstance().getScaleOptions();
        notRGBOptions = NetUtils_FansTuan.getInstance().getNotRGBOptions();
        // The field is read directly, so HomeActivity must have built its menu before this
        // fragment's view is created. Any other host leaves slidingMenu null.
        if (context instanceof HomeActivity) {
            slidingMenu = ((HomeActivity) context).slidingMenu;
        }
        return initView(inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so initData can rely on every view that initView built and on
        // the host activity having finished onCreate.
        initData(savedInstanceState);
    }

    public abstract View initView(LayoutInflater inflater);

    public abstract void initData(Bundle savedInstanceState);
}
