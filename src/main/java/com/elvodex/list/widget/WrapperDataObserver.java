/*
 * Passes the wrapped adapter's change and invalidation events on to the WrapperAdapter, which then
 * notifies its own observers, such as the list view.
 */
package com.elvodex.list.widget;

import android.database.DataSetObserver;

class WrapperDataObserver extends DataSetObserver {
    final WrapperAdapter adapter;

    WrapperDataObserver(WrapperAdapter wrapperadapter) {
    	//保存WrapperAdapter的引用
        adapter = wrapperadapter;
    }

    @Override
    public void onChanged() {
    	//当数据集发生变化时，回调
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        adapter.notifyDataSetInvalidated();
    }
}
