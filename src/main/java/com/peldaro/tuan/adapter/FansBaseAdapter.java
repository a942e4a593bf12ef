package com.peldaro.tuan.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters over a List<T>: keeps the context and the list for subclasses, which
 * only supply getView.
 */
public abstract class FansBaseAdapter<T> extends BaseAdapter {

    protected Context ct;
    /**
     * Held by reference, not copied. It must not be null, because getCount calls size() on it.
     */
    protected List<T> list;

    public FansBaseAdapter(Context ct, List<T> list) {
        this.ct = ct;
        this.list = list;
    }

    /**
     * 替换数据并刷新
     */
    public void setList(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across setList.
        return position;
    }
}
