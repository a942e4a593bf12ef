package com.peldaro.tuan.view.wheelview;

/**
 * One wheel entry: the label shown (mText) and the id or value it stands for (mIndex), e.g. a
 * province id from Provinces.xml or a year.
 */
public class WheelTextInfo {

    public int mIndex;
    public String mText;

    /**
     * Leaves mIndex at 0 and mText null until the fields are set.
     */
    public WheelTextInfo() {
    }

    public WheelTextInfo(int index, String text) {
        mIndex = index;
        mText = text;
    }
}
