package com.peldaro.tuan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * Image grid inside a list row: measures to the full height of its rows, takes no focus and
 * leaves touches to the row, so a tap anywhere on the row still clicks the list item.
 */
public class NoFocusGridview extends GridView {

    public NoFocusGridview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Not focusable, so the list row keeps focus and its item click.
        setFocusable(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Never consumes touches, so they pass to the row. The grid itself neither scrolls nor
        // reports item clicks from touches.
        return false;
    }
}
