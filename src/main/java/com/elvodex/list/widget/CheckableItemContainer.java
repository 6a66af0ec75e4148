/*
 * Lets a list row container join checked-item handling by forwarding the three Checkable calls to
 * its first child.
 */
package com.elvodex.list.widget;

import android.content.Context;
import android.view.View;
import android.widget.Checkable;

/**
 * 可选中的列表项容器
 * CheckableItemContainer
 * Passes the checked state on to its row, child 0, which is Checkable.
 */
class CheckableItemContainer extends SwipeItemContainer implements Checkable {
    CheckableItemContainer(Context context) {
        super(context);
    }

    @Override
    public boolean isChecked() {
        View child = getChildAt(0);
        // With no child, or a child that is not Checkable, the row reads as unchecked, and
        // setChecked and toggle do nothing.
        return child instanceof Checkable && ((Checkable) child).isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        View child = getChildAt(0);
        if (child instanceof Checkable)
            ((Checkable) child).setChecked(checked);
    }

    @Override
    public void toggle() {
        View child = getChildAt(0);
        if (child instanceof Checkable)
            ((Checkable) child).toggle();
    }
}
