package com.peldaro.tuan.view.wheelview;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * Adapter behind a WheelView: subclasses give the item count and each item's text; after
 * replacing their data they call notifyDataInvalidatedEvent() so the wheel redraws.
 */
public abstract class AbstractWheelTextAdapter {

    private final DataSetObservable mObservable = new DataSetObservable();

    protected AbstractWheelTextAdapter(Context context) {
    }

    public abstract int getItemsCount();

    /**
     * index runs from 0 to getItemsCount() - 1.
     */
    protected abstract CharSequence getItemText(int index);

    /**
     * Package-private, so only the wheel classes here can observe the adapter.
     */
    void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }

    protected void notifyDataInvalidatedEvent() {
        // Observers get onInvalidated, not onChanged.
        mObservable.notifyInvalidated();
    }
}
