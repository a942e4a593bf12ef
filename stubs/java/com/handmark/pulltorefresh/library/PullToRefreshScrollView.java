package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Stand-in for Android-PullToRefresh's PullToRefreshScrollView (with this app's ScrollListener
 * addition): a ScrollView holding the layout's content, that can be pulled to refresh and reports
 * each scroll change to its ScrollListener.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    /** 滚动位置变化 */
    public interface ScrollListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private ScrollListener mScrollListener;

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener listener) {
        mScrollListener = listener;
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context, attrs) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                if (mScrollListener != null) {
                    mScrollListener.onScrollChanged(l, t, oldl, oldt);
                }
            }
        };
    }

    @Override
    protected boolean isReadyForPullStart() {
        return mRefreshableView.getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        View content = mRefreshableView.getChildAt(0);
        // With no child view this stub reports ready to pull from the end, unlike
        // Android-PullToRefresh, which returns false when the ScrollView has no child.
        return content == null
                || mRefreshableView.getScrollY() >= content.getHeight() - mRefreshableView.getHeight();
    }
}
