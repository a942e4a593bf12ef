/*
 * Supplies the text of WheelTextInfo entries to a wheel picker, showing each entry's mText and
 * reporting zero items when no list is set.
 */
package com.peldaro.tuan.adapter;

import android.content.Context;

import com.peldaro.tuan.view.wheelview.AbstractWheelTextAdapter;
import com.peldaro.tuan.view.wheelview.WheelTextInfo;

import java.util.ArrayList;
import java.util.List;

public class WheelViewAdapter extends AbstractWheelTextAdapter {

    List<WheelTextInfo> mData = new ArrayList<WheelTextInfo>();

    public WheelViewAdapter(Context context) {
        super(context);
    }

    public WheelViewAdapter(Context context, List<WheelTextInfo> data) {
        super(context);
        this.mData = data;
    }

    /**
     * Swaps in the new list and fires the invalidation event so the wheel rebuilds its items. A
     * null list is accepted, because getItemsCount checks for it.
     */
    public void setData(List<WheelTextInfo> data) {
        mData = data;
        notifyDataInvalidatedEvent();
    }

    public List<WheelTextInfo> getData() {
        return mData;
    }

    @Override
    public int getItemsCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return mData.get(index).mText;
    }

}
