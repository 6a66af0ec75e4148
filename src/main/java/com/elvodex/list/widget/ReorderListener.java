package com.elvodex.list.widget;

import com.mobeta.android.dslv.DragSortListView;

/**
 * 重排监听器
 * ReorderListener
 * Bridge from the drag-sort list to an adapter: DragSortListView.setAdapter registers an adapter
 * that is one of its listeners, so drops, removals and drags reach moveItem, removeItem and
 * onItemMoved.
 */
public interface ReorderListener extends OnItemMovedListener, DragSortListView.DragSortListener {
    public abstract void moveItem(int from, int to);

    public abstract void removeItem(int position);

    @Override
    default void drop(int from, int to) {
        moveItem(from, to);
    }

    @Override
    default void remove(int which) {
        removeItem(which);
    }

    @Override
    default void drag(int from, int to) {
        onItemMoved(from, to);
    }
}
