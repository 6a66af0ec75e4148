package com.velvatro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * Layout which acts as checkable by delegating to its second child, which is
 * expected to be checkable.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
    private Checkable checkable;

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
	super.onFinishInflate();
	// Index 1 is the second child. There must be at least two children and that child must
	// implement Checkable, or the cast fails or later calls throw.
	checkable = (Checkable) getChildAt(1);
    }

    /**
     * All three methods need onFinishInflate to have run; until then checkable is null.
     */
    @Override
    public boolean isChecked() {
	return checkable.isChecked();
    }

    @Override
    public void setChecked(boolean isChecked) {
	checkable.setChecked(isChecked);
    }

    @Override
    public void toggle() {
	checkable.toggle();
    }

}
