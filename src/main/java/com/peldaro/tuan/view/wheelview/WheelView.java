/*
 * Holds the selection as mCurrentItem plus a pixel offset, and every movement goes through
 * doScroll, which shifts the offset and steps the item whenever a whole row has passed. Drags call
 * doScroll directly, while a fling starts a Scroller that mStep drains every 16 ms. When the fling
 * ends or the finger lifts, settle runs a short Scroller pass onto the nearest row. mScrolling and
 * mSettling tie these steps together so each turn gives listeners one started call and one
 * finished call.
 */
package com.peldaro.tuan.view.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器: shows the adapter's items in a column with the current one in the middle band.
 * Dragging turns the wheel, a fling keeps it turning, and on release it settles on the nearest
 * item; scrolling listeners hear when a turn starts and when it has settled. setCurrentItem
 * jumps without telling them.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;
    private static final int SETTLE_DURATION = 250;
    private static final int FRAME_DELAY = 16;

    private AbstractWheelTextAdapter mAdapter;
    private int mCurrentItem;
    /** How far the items are drawn off their rest place, in px; positive means moved down. */
    private int mOffset;
    /**
     * The row height is 2.2 times the text size; for example, a text size of 54 px gives 118 px.
     */
    private final int mItemHeight;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final GestureDetector mGestureDetector;
    private final Scroller mScroller;
    /**
     * The Scroller reports absolute positions starting from 0, so the last one read is kept to
     * turn each frame into a delta for doScroll.
     */
    private int mLastScrollerY;
    /**
     * This is true from the first drag or fling until finishScrolling, so listeners hear one start
     * and one finish per turn.
     */
    private boolean mScrolling;
    /**
     * This tells mStep whether the running Scroller pass is a settle, which ends the turn, or a
     * fling, which is followed by a settle.
     */
    private boolean mSettling;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onInvalidated() {
            requestLayout();
            invalidate();
        }
    };

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            // doScroll can force the Scroller to finish at the first or last item, so isFinished
            // is checked as well as the result of computeScrollOffset.
            boolean more = mScroller.computeScrollOffset();
            int y = mScroller.getCurrY();
            int delta = y - mLastScrollerY;
            mLastScrollerY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            if (more && !mScroller.isFinished()) {
                postDelayed(this, FRAME_DELAY);
            } else if (mSettling) {
                finishScrolling();
            } else {
                settle();
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(Color.parseColor("#D0D0D0"));
        mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mItemHeight = (int) (mTextPaint.getTextSize() * 2.2f);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the detector receiving the rest of the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                startScrolling();
                // The detector's dy is the previous position minus the current one, so a finger
                // moving down gives a negative dy. Negating it makes the items follow the finger
                // with a positive offset.
                doScroll((int) -dy);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                startScrolling();
                mSettling = false;
                mLastScrollerY = 0;
                // The fling starts at 0 with almost no bounds, so only doScroll's clamping at the
                // first and last items limits it.
                mScroller.fling(0, 0, 0, (int) vy, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                postDelayed(mStep, FRAME_DELAY);
                return true;
            }
        });
        mGestureDetector.setIsLongpressEnabled(false);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        requestLayout();
        invalidate();
    }

    public AbstractWheelTextAdapter getViewAdapter() {
        return mAdapter;
    }

    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        // The index is clamped to the list: with 10 items, 15 becomes 9 and -2 becomes 0.
        mCurrentItem = Math.max(0, Math.min(index, count - 1));
        mOffset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    private int itemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private void startScrolling() {
        if (!mScrolling) {
            mScrolling = true;
            for (OnWheelScrollListener l : mScrollingListeners) {
                l.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        mSettling = false;
        if (mScrolling) {
            mScrolling = false;
            for (OnWheelScrollListener l : mScrollingListeners) {
                l.onScrollingFinished(this);
            }
        }
        invalidate();
    }

    /** Moves the items by delta px, stepping the current item each time a whole item has passed. */
    private void doScroll(int delta) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        mOffset += delta;
        // Integer division moves whole rows only. Example with row height 100, item 5 and offset
        // 30: a delta of 90 gives offset 120, then target 4 and offset 20, so the offset stays
        // under one row.
        int target = mCurrentItem - mOffset / mItemHeight;
        target = Math.max(0, Math.min(target, count - 1));
        mOffset -= (mCurrentItem - target) * mItemHeight;
        mCurrentItem = target;
        // No turning past the first or the last item.
        if ((mCurrentItem == 0 && mOffset > 0) || (mCurrentItem == count - 1 && mOffset < 0)) {
            mOffset = 0;
            // Stopping the Scroller here ends a fling at the edge, so mStep moves on to settle.
            mScroller.forceFinished(true);
        }
        invalidate();
    }

    /** Turns the wheel the rest of the way onto the nearest item, then reports the end. */
    private void settle() {
        int half = mItemHeight / 2;
        // Picks the nearest row. With row height 100, an offset of 70 turns 30 more and doScroll
        // steps to the previous item. An offset of 30 turns back by 30. An offset of -60 turns by
        // -40 onto the next item.
        int distance = mOffset > half ? mItemHeight - mOffset : mOffset < -half ? -mItemHeight - mOffset : -mOffset;
        if (distance == 0) {
            finishScrolling();
            return;
        }
        mSettling = true;
        mLastScrollerY = 0;
        mScroller.startScroll(0, 0, 0, distance, SETTLE_DURATION);
        postDelayed(mStep, FRAME_DELAY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (itemsCount() == 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A new touch stops any fling or settle in progress. The parent is asked not to
            // intercept, so a surrounding scroll view does not take the drag.
            removeCallbacks(mStep);
            mScroller.forceFinished(true);
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        // On ACTION_UP the detector returns true here only when it has called onFling. A fling is
        // therefore left to mStep, and only a plain release or a cancel settles.
        boolean flung = mGestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_CANCEL || (action == MotionEvent.ACTION_UP && !flung)) {
            if (mScrolling) {
                settle();
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        for (int i = 0; i < itemsCount(); i++) {
            CharSequence text = mAdapter.getItemText(i);
            if (text != null) {
                width = Math.max(width, (int) mTextPaint.measureText(text, 0, text.length()));
            }
        }
        width += mItemHeight + getPaddingLeft() + getPaddingRight();
        int height = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = itemsCount();
        int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        int centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        int half = mItemHeight / 2;
        canvas.drawLine(0, centerY - half, getWidth(), centerY - half, mLinePaint);
        canvas.drawLine(0, centerY + half, getWidth(), centerY + half, mLinePaint);

        // This is the number of rows to draw on each side of the current one, and the extra row
        // covers a row partly moved into view by the offset. Example: height 590 with row height
        // 118 gives 3, so items current-3 to current+3 are tried.
        int around = getHeight() / mItemHeight / 2 + 1;
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Shifts the baseline so the text is centred vertically on y, since ascent is negative and
        // descent is positive.
        float baseline = -(fm.ascent + fm.descent) / 2;
        for (int i = mCurrentItem - around; i <= mCurrentItem + around; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            CharSequence text = mAdapter.getItemText(i);
            if (text == null) {
                continue;
            }
            int y = centerY + (i - mCurrentItem) * mItemHeight + mOffset;
            // Only the item within half a row of the centre, the one in the middle band, is drawn
            // dark.
            mTextPaint.setColor(Math.abs(y - centerY) < half ? Color.parseColor("#333333")
                    : Color.parseColor("#A0A0A0"));
            canvas.drawText(text, 0, text.length(), centerX, y + baseline, mTextPaint);
        }
    }
}
