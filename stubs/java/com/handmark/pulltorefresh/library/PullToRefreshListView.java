package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.handmark.slidedelete.SwipeMenu;
import com.handmark.slidedelete.SwipeMenuCreator;
import com.handmark.slidedelete.SwipeMenuItem;

import java.util.List;

/**
 * Stand-in for Android-PullToRefresh's PullToRefreshListView, with this app's swipe-menu
 * additions: a ListView that can be pulled to refresh. The list has one header of its own (the
 * pull indicator), so its item positions count that header as 0. Once a SwipeMenuCreator is set,
 * every row carries a menu built by it; swiping a row to the left reveals the menu's buttons, and
 * clicking one calls the OnMenuItemClickListener with the row's adapter position and closes it.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    /** 侧滑菜单按钮点击：position 为适配器中的行，index 为按钮序号 */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /** 一行开始、结束侧滑 */
    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new SwipeListView(context, attrs);
    }

    @Override
    protected void addStartIndicator(View indicator) {
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(indicator, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRefreshableView.addHeaderView(frame, null, false);
    }

    /** 设置后每一行都带上 creator 建的菜单 */
    public void setMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
        ((SwipeListView) mRefreshableView).rewrap();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    /** The inner ListView: wraps its adapter so rows carry menus, and turns sideways drags into swipes. */
    private class SwipeListView extends ListView {

        private ListAdapter mRawAdapter;
        private final int mTouchSlop;
        private float mDownX, mDownY;
        private SwipeRow mTouchRow;
        private SwipeRow mOpenRow;
        private int mStartScroll;
        private boolean mSwiping;

        SwipeListView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public void setAdapter(ListAdapter adapter) {
            mRawAdapter = adapter;
            super.setAdapter(mMenuCreator == null || adapter == null ? adapter : new SwipeMenuAdapter(adapter));
        }

        void rewrap() {
            if (mRawAdapter != null) {
                setAdapter(mRawAdapter);
            }
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getX();
                    mDownY = event.getY();
                    mSwiping = false;
                    mTouchRow = rowAt((int) mDownX, (int) mDownY);
                    if (mOpenRow != null && mOpenRow != mTouchRow) {
                        mOpenRow.scrollTo(0, 0);
                        mOpenRow = null;
                    }
                    mStartScroll = mTouchRow == null ? 0 : mTouchRow.getScrollX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!mSwiping && mTouchRow != null) {
                        float dx = event.getX() - mDownX;
                        float dy = event.getY() - mDownY;
                        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                            mSwiping = true;
                            getParent().requestDisallowInterceptTouchEvent(true);
                            MotionEvent cancel = MotionEvent.obtain(event);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(cancel);
                            cancel.recycle();
                            if (mOnSwipeListener != null) {
                                mOnSwipeListener.onSwipeStart(mTouchRow.position);
                            }
                        }
                    }
                    if (mSwiping) {
                        int scroll = mStartScroll + (int) (mDownX - event.getX());
                        mTouchRow.scrollTo(Math.max(0, Math.min(scroll, mTouchRow.menuWidth())), 0);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mSwiping) {
                        mSwiping = false;
                        // Past half the menu's width it opens fully, otherwise it closes.
                        boolean open = mTouchRow.getScrollX() * 2 > mTouchRow.menuWidth();
                        mTouchRow.scrollTo(open ? mTouchRow.menuWidth() : 0, 0);
                        mOpenRow = open ? mTouchRow : null;
                        if (mOnSwipeListener != null) {
                            mOnSwipeListener.onSwipeEnd(mTouchRow.position);
                        }
                        return true;
                    }
                    break;
            }
            return super.dispatchTouchEvent(event);
        }

        private SwipeRow rowAt(int x, int y) {
            int position = pointToPosition(x, y);
            if (position == INVALID_POSITION) {
                return null;
            }
            View child = getChildAt(position - getFirstVisiblePosition());
            return child instanceof SwipeRow ? (SwipeRow) child : null;
        }

        void closeMenu(SwipeRow row) {
            row.scrollTo(0, 0);
            if (mOpenRow == row) {
                mOpenRow = null;
            }
        }
    }

    /** Wraps the app's adapter: each row view is its own view with the row's menu to its right. */
    private class SwipeMenuAdapter implements WrapperListAdapter {

        private final ListAdapter mAdapter;

        SwipeMenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row;
            if (convertView instanceof SwipeRow) {
                row = (SwipeRow) convertView;
                row.setContent(mAdapter.getView(position, row.getChildAt(0), parent));
            } else {
                SwipeMenu menu = new SwipeMenu();
                mMenuCreator.create(menu);
                row = new SwipeRow(getContext(), mAdapter.getView(position, null, parent), menu);
            }
            row.position = position;
            row.scrollTo(0, 0);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }

    /**
     * One row: the adapter's view at full width, and the menu buttons laid out just past its right
     * edge. Scrolling the row sideways by the menu's width shows the menu.
     */
    private class SwipeRow extends ViewGroup {

        int position;
        private final LinearLayout mMenuView;

        SwipeRow(Context context, View content, final SwipeMenu menu) {
            super(context);
            setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mMenuView = new LinearLayout(context);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView button = new TextView(context);
                button.setBackground(item.getBackground());
                button.setText(item.getTitle());
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                button.setTextColor(item.getTitleColor());
                button.setGravity(Gravity.CENTER);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnMenuItemClickListener != null) {
                            mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                        ((SwipeListView) mRefreshableView).closeMenu(SwipeRow.this);
                    }
                });
                mMenuView.addView(button, new LinearLayout.LayoutParams(
                        item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
            }
            addView(content);
            addView(mMenuView);
        }

        void setContent(View content) {
            if (getChildAt(0) != content) {
                removeViewAt(0);
                addView(content, 0);
            }
        }

        int menuWidth() {
            return mMenuView.getMeasuredWidth();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            View content = getChildAt(0);
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            int height = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height;
            content.measure(getChildMeasureSpec(widthMeasureSpec, 0, ViewGroup.LayoutParams.MATCH_PARENT),
                    getChildMeasureSpec(heightMeasureSpec, 0, height));
            mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(content.getMeasuredHeight(), MeasureSpec.EXACTLY));
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), content.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            View content = getChildAt(0);
            content.layout(0, 0, width, content.getMeasuredHeight());
            mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), mMenuView.getMeasuredHeight());
        }
    }
}
