/*
 * Moves the highlight to the clicked segment and reports its index; a click on the segment that is
 * already selected is ignored.
 */
package com.velvatro.views;

import android.view.View;

class SegmentClickListener implements View.OnClickListener {
	final SegmentedControl owner;
	private final int segment_id;

	SegmentClickListener(SegmentedControl owner, int segment_id) {
		this.owner = owner;
		this.segment_id = segment_id;
	}
	
	@Override
	public void onClick(View view) {
		if (view == owner.selectedView)
			return;
		if (owner.selectedView != null)
			owner.deselect(owner.selectedView);
		owner.select(view);
		// Called without a null check.
		owner.listener.onSegmentSelected(segment_id);
	}
}
