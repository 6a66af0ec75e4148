/*
 * Builds a horizontal row of clickable text segments, one per item, with the segment at
 * default_selection highlighted blue and the rest gray. Each segment gets a SegmentClickListener
 * holding its index, and that listener moves the highlight using select and deselect.
 */
package com.velvatro.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.DrawableRes;
import com.velvatro.util.DeviceUtils;

public class SegmentedControl extends LinearLayout {
	SegmentSelectionListener listener;
	/**
	 * Null when default_selection matches no item, until the first click.
	 */
	View selectedView;

	public SegmentedControl(Context context, String[] items, int default_selection,
			SegmentSelectionListener listener) {
		super(context);
		setLayoutParams(new LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET));
		setOrientation(HORIZONTAL);
		this.listener = listener;
		TextView v;
		// One params object with weight 1 is shared by every segment.
		LayoutParams lp = new LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE, 1.f);
		
		for (int i = 0; i < items.length; ++i) {
			v = new TextView(context);
			v.setText(items[i]);
			v.setTextColor(0xFFFFFFFF);
			v.setTextSize(18.f);
			v.setGravity(Gravity.CENTER);
			v.setPadding(6, 6, 6, 6);
			
			if (i == default_selection)
				select(v);
			else
				deselect(v);
			v.setOnClickListener(new SegmentClickListener(this, i));
			addView(v, lp);
		}
	}
	
	final void select(View v) {
		v.setBackgroundResource(DrawableRes.rect_blue);
		selectedView = v;
	}
	
	final void deselect(View v) {
		v.setBackgroundResource(DrawableRes.rect_gray);
	}
}
