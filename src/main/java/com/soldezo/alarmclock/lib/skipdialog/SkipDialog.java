/*
 * Dialog for picking a day, reporting the choice through fields that callers read after it closes.
 * The SkipUtils day picker sends picks to selectDay. When a skip is already set, a status line and
 * a remove button wired to onCancel are appended. Callers then read isCancelled and
 * getSelectedDay.
 */
package com.soldezo.alarmclock.lib.skipdialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.DrawableRes;
import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.ViewUtils;
import com.velvatro.views.TextButton;

public class SkipDialog extends ButtonDialog implements ButtonClickListener {

	/**
	 * -1 means no day is picked; any other value is the number of days from today.
	 */
	int selectedDay = -1;
	LinearLayout content;
	boolean cancelled = false;
	
	public SkipDialog(Context context, long skipUntil) {
		super(context, context.getString(StringResources.skip_title), 0, 0, StringResources.btn_cancel, null);

		content = SkipUtils.createDayPicker(context, true, new SkipDayListener(this));
		addContentView(content);
		// A skipUntil of 0 or less means no skip is active, so only the picker is shown.
		if (skipUntil > 0) {
			View divider = new View(context);
			ViewUtils.setBackground(divider, context.getResources().getDrawable(DrawableRes.divider_prefs));
			// A one-pixel-high divider placed 15 px below the grid.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, 1);
			lp.topMargin = 15;
			content.addView(divider, lp);
			TextView view = new TextView(context);
			view.setPadding(5, 15, 5, 5);
			view.setText(SkipUtils.buildShortStatusText(context, skipUntil));
			content.addView(view);
			TextButton button = new TextButton(context);
			button.setTextSize(16);
			button.setText(SkipUtils.buildRemoveText(context, skipUntil));
			button.setGravity(Gravity.CENTER);
			button.setOnClickListener(new SkipCancelClickListener(this));
			content.addView(button, new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE));
		}
		setButtonListener(this);
	}
	
	@Override
	public void onButtonClick(ButtonDialog dialog, int which) {
		// Only button index 2 is handled, and it closes without touching selectedDay or cancelled.
		switch (which) {
		case 2:
			dismiss();
			break;
		}
	}

	void selectDay(int daysFromNow) {
		selectedDay = daysFromNow;
		cancelled = true;
		dismiss();
	}
	
	void onCancel() {
		selectedDay = -1;
		cancelled = true;
		dismiss();
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	public int getSelectedDay() {
		return selectedDay;
	}
}
