/*
 * Passes the adapter's change and invalidation events on to the list view, but only while the
 * list's state field equals 4. In any other state the events are dropped.
 */
package com.elvodex.list.widget;

import android.database.DataSetObserver;

class ListStateObserver extends DataSetObserver {
    final SwipeListView listView;

    ListStateObserver(SwipeListView swipeListView) {
    	//保存SwipeListView的引用
        this.listView = swipeListView;
    }

    /**
     * SwipeListView的状态为4时，通知其数据已变化
     */
    private void refreshIfIdle() {
        if (listView.state == 4)
            listView.onAdapterDataChanged();
    }

    @Override
    public void onChanged() {
        refreshIfIdle();
    }

    @Override
    public void onInvalidated() {
        refreshIfIdle();
    }
}
