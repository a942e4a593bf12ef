package com.peldaro.tuan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 话题图片网格: a GridView that measures to the full height of all its rows, so it can sit in a
 * list row or a scroll view without scrolling on its own.
 */
public class MyHuaTiGirdView extends GridView {

    public MyHuaTiGirdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec size has 30 bits, hence >> 2. AT_MOST with that size makes GridView
        // measure every row.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
