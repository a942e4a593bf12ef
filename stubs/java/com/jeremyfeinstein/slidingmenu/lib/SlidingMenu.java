package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for jfeinstein's SlidingMenu: a small working replacement. The menu lies behind the
 * content on the left; toggle() slides the content aside (leaving behindOffset pixels of it in
 * view) to uncover the menu, or slides it back.
 */
public class SlidingMenu extends FrameLayout {

    /** 菜单在左侧 */
    public static final int LEFT = 0;
    /** attachToActivity：替换 Activity 的内容区（标题栏不动） */
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private int mBehindOffset;
    private boolean mMenuShowing;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mBehind.setVisibility(View.INVISIBLE);
        mAbove = new FrameLayout(context);
        addView(mBehind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** 菜单的一侧：这里只有 LEFT */
    public void setMode(int mode) {
    }

    /** 菜单打开时内容仍露出的宽度 */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
        lp.rightMargin = mBehindOffset;
        mBehind.setLayoutParams(lp);
    }

    public void setMenu(int layoutId) {
        mBehind.addView(LayoutInflater.from(getContext()).inflate(layoutId, mBehind, false));
    }

    /** 把 Activity 内容区现有的视图移到菜单上层，再把自己放进内容区 */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        while (contentParent.getChildCount() > 0) {
            View child = contentParent.getChildAt(0);
            contentParent.removeViewAt(0);
            mAbove.addView(child);
        }
        contentParent.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void toggle() {
        // The menu appears at once, unlike SlidingMenu's toggle(), which slides the content over
        // with an animation.
        mMenuShowing = !mMenuShowing;
        mBehind.setVisibility(mMenuShowing ? View.VISIBLE : View.INVISIBLE);
        mAbove.setTranslationX(mMenuShowing ? getWidth() - mBehindOffset : 0);
    }
}
