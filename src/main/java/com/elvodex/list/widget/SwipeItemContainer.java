package com.elvodex.list.widget;

import android.content.Context;

import com.mobeta.android.dslv.DragSortItemView;

/**
 * 列表项容器
 * SwipeItemContainer
 * Holds one row of the list as its child 0.
 */
class SwipeItemContainer extends DragSortItemView {
    SwipeItemContainer(Context context) {
        super(context);
    }
}
