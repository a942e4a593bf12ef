package com.capricorn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.peldaro.tuan.R;

/**
 * Stand-in for capricorn's ArcMenu (the Path-style menu): a small working replacement. A round
 * main button sits at the bottom centre; clicking it fans the items out on a half circle above it,
 * clicking it again folds them away. Clicking an item runs that item's listener and folds the menu.
 */
public class ArcMenu extends ViewGroup {

    private static final int BUTTON_DP = 48;
    private static final int ITEM_DP = 40;
    private static final int RADIUS_DP = 100;

    private final ImageView mButton;
    private final int mButtonSize;
    private final int mItemSize;
    private final int mRadius;
    private boolean mExpanded;

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mButtonSize = (int) (BUTTON_DP * density + 0.5f);
        mItemSize = (int) (ITEM_DP * density + 0.5f);
        mRadius = (int) (RADIUS_DP * density + 0.5f);
        mButton = new ImageView(context);
        mButton.setBackgroundResource(R.drawable.composer_button);
        mButton.setImageResource(R.drawable.composer_icn_plus);
        mButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(!mExpanded);
            }
        });
        addView(mButton);
    }

    /** 添加一个菜单项，点击时先执行 listener，再收起菜单 */
    public void addItem(View item, final OnClickListener listener) {
        item.setVisibility(mExpanded ? VISIBLE : GONE);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                setExpanded(false);
            }
        });
        addView(item, getChildCount() - 1);
    }

    private void setExpanded(boolean expanded) {
        mExpanded = expanded;
        for (int i = 0; i < getChildCount() - 1; i++) {
            getChildAt(i).setVisibility(expanded ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(2 * mRadius + mItemSize, widthMeasureSpec);
        int height = resolveSize(mRadius + mItemSize / 2 + mButtonSize, heightMeasureSpec);
        int itemSpec = MeasureSpec.makeMeasureSpec(mItemSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount() - 1; i++) {
            getChildAt(i).measure(itemSpec, itemSpec);
        }
        int buttonSpec = MeasureSpec.makeMeasureSpec(mButtonSize, MeasureSpec.EXACTLY);
        mButton.measure(buttonSpec, buttonSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int centerX = (r - l) / 2;
        int centerY = (b - t) - mButtonSize / 2;
        mButton.layout(centerX - mButtonSize / 2, centerY - mButtonSize / 2,
                centerX + mButtonSize / 2, centerY + mButtonSize / 2);
        // Items spread evenly from the left (180°) over the top to the right (360°), on a circle
        // that fits inside this view.
        int radius = Math.min(mRadius, Math.min(centerX, centerY) - mItemSize / 2);
        int count = getChildCount() - 1;
        for (int i = 0; i < count; i++) {
            double angle = Math.toRadians(180 + (count == 1 ? 90 : 180.0 * i / (count - 1)));
            int x = centerX + (int) (radius * Math.cos(angle));
            int y = centerY + (int) (radius * Math.sin(angle));
            getChildAt(i).layout(x - mItemSize / 2, y - mItemSize / 2, x + mItemSize / 2, y + mItemSize / 2);
        }
    }
}
