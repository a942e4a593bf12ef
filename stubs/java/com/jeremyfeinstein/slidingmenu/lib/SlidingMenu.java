package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for jfeinstein's SlidingMenu: a small working replacement. The menu lies behind the
 * content; showMenu() slides the content aside (leaving behindOffset pixels of it in view) to
 * uncover the menu, showContent() slides it back, toggle() switches between the two. While the
 * menu shows, touching the strip of content still in view brings the content back.
 */
public class SlidingMenu extends FrameLayout {

    /** 菜单在左侧 */
    public static final int LEFT = 0;
    /** 菜单在右侧 */
    public static final int RIGHT = 1;
    /** attachToActivity：替换 Activity 的内容区（标题栏不动） */
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private int mMode = LEFT;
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

    /** LEFT 或 RIGHT */
    public void setMode(int mode) {
        mMode = mode;
        updateBehindMargins();
    }

    /** 菜单打开时内容仍露出的宽度（像素） */
    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        updateBehindMargins();
    }

    public void setBehindOffsetRes(int resId) {
        setBehindOffset(getResources().getDimensionPixelSize(resId));
    }

    private void updateBehindMargins() {
        LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
        lp.leftMargin = mMode == RIGHT ? mBehindOffset : 0;
        lp.rightMargin = mMode == LEFT ? mBehindOffset : 0;
        mBehind.setLayoutParams(lp);
        if (mMenuShowing) {
            showMenu();
        }
    }

    public void setMenu(View menu) {
        mBehind.removeAllViews();
        mBehind.addView(menu);
    }

    public void setMenu(int layoutId) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutId, mBehind, false));
    }

    public void setContent(View content) {
        mAbove.removeAllViews();
        mAbove.addView(content);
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
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void showMenu() {
        mMenuShowing = true;
        mBehind.setVisibility(View.VISIBLE);
        int shift = getWidth() - mBehindOffset;
        mAbove.setTranslationX(mMode == LEFT ? shift : -shift);
    }

    public void showContent() {
        mMenuShowing = false;
        mAbove.setTranslationX(0);
        mBehind.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mMenuShowing) {
            showMenu();
        }
    }

    /** While the menu shows, a touch on the content still in view is taken here. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mMenuShowing && onVisibleContent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mMenuShowing) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && onVisibleContent(event)) {
            showContent();
        }
        return true;
    }

    private boolean onVisibleContent(MotionEvent event) {
        float left = mAbove.getLeft() + mAbove.getTranslationX();
        return event.getX() >= left && event.getX() < left + mAbove.getWidth();
    }
}
