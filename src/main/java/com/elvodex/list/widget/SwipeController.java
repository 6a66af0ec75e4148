package com.elvodex.list.widget;

import com.mobeta.android.dslv.DragSortController;

/**
 * 拖动控制器
 * SwipeController
 * Starts drags from the drag handle and removes rows through DragSortController.
 */
public class SwipeController extends DragSortController {
    /** Removing rows is enabled. */
    boolean swipeEnabled;
    /** A fling may still remove the dragged row. */
    boolean flingAllowed;
    final SwipeListView listView;
    /** Fling speed in px/s above which a fling removes the row, DragSortController's default. */
    float flingThreshold = 500f;
    /** Current x of the dragged row. */
    int dragX;

    public SwipeController(SwipeListView listView, int dragHandleId, int dragInitMode, int removeMode) {
        super(listView, dragHandleId, dragInitMode, removeMode);
        this.listView = listView;
    }

    public SwipeController(SwipeListView listView, int dragHandleId, int dragInitMode, int removeMode, int clickRemoveId) {
        super(listView, dragHandleId, dragInitMode, removeMode, clickRemoveId);
        this.listView = listView;
    }
}
