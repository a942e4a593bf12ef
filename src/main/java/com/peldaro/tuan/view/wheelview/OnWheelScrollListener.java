package com.peldaro.tuan.view.wheelview;

/**
 * Told when the user starts turning a WheelView and when it has come to rest on an item
 * (getCurrentItem() is then the chosen one).
 */
public interface OnWheelScrollListener {

    /**
     * Called once per turn, on the first drag or fling step; not called again until the turn is
     * finished.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Called after the settle lands. Not called for setCurrentItem, or for a tap that never moved
     * the wheel.
     */
    void onScrollingFinished(WheelView wheel);
}
