package com.elvodex.list.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.mobeta.android.dslv.DragSortListView;

import java.lang.reflect.Method;

/**
 * 可拖动排序和滑动删除的列表视图
 * SwipeListView
 * The drag-sort list itself; the dragging, dropping and removing is done by DragSortListView.
 */
public class SwipeListView extends DragSortListView {
    /**
     * Drag state as DragSortListView counts it: 0 idle, 1 removing, 2 dropping, 3 stopped,
     * 4 dragging.
     */
    int state;
    /**
     * Maximum drag-scroll speed, DragSortListView's default.
     */
    float speedScale = 0.5f;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 适配器数据变化时取消拖动
     */
    void onAdapterDataChanged() {
        cancelDrag();
    }

    /**
     * 结束滑动，remove为true时删除被拖动的项
     */
    void stopSwipe(boolean remove, float velocityX) {
        stopDragWithVelocity(remove, velocityX);
    }

    /**
     * Sizes and shows the item container at the given list position for the current drag, the
     * same adjustment DragSortListView gives its own item views.
     */
    void initItemContainer(int position, View item, boolean invalidChildHeight) {
        try {
            Method adjustItem = DragSortListView.class.getDeclaredMethod("adjustItem", int.class, View.class, boolean.class);
            adjustItem.setAccessible(true);
            adjustItem.invoke(this, position, item, invalidChildHeight);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
