package com.velvatro.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.SettingsSelection;
import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.util.DeviceUtils;

/**
 * A vertical layout with the copy options on top and a list of alarms below,
 * with a message shown while the list is empty. It listens for clicks on the
 * AlarmListView it contains.
 */

public class AlarmSelectionView extends LinearLayout implements
		AdapterView.OnItemClickListener {
	private Context context;
	private IdCallback listener;
	private AlarmListView alarmList;
	private AlarmCopyLayout actions;

	/**
	 * Uses a new SettingsSelection for the context and no selection callback.
	 */
	public AlarmSelectionView(Context context, long alarmId, IdCallback listener) {
		this(context, alarmId, new SettingsSelection(context), listener, null);
	}

	public AlarmSelectionView(Context context, long alarmId,
			SettingsSelection selection, IdCallback listener,
			SelectionActionListener callback) {
		super(context);
		this.context = context;
		this.listener = listener;

		setOrientation(VERTICAL);

		actions = new AlarmCopyLayout(context, selection, callback);
		addView(actions, DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);

		TextView v = new TextView(context);
		v.setText(StringResources.alarm_copy_alarm);
		addView(v);

		alarmList = new AlarmListView(context, alarmId);
		alarmList.setOnItemClickListener(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE);
		params.bottomMargin = 5;
		addView(alarmList, params);

		TextView emptyListText = new TextView(this.context);
		emptyListText.setText(StringResources.selection_no_alarms);
		emptyListText.setTextSize(18.f);
		emptyListText.setGravity(Gravity.CENTER);
		emptyListText.setTextColor(0xffffffff);
		emptyListText.setPadding(10, 10, 10, 10);
		addView(emptyListText);

		// The list shows emptyListText in its place while it has no rows. The text view is added
		// to the layout first so it can be shown.
		alarmList.setEmptyView(emptyListText);

	}

	/**
	 * Passes the clicked alarm's id and the current copy selection to the
	 * listener, if one is set.
	 */

	@Override
	public void onItemClick(AdapterView adapter, View view, int index,
			long alarmId) {
		if (listener != null) {
			// The clicked row id is passed on as the alarm id, together with the copy selection as
			// it stands at click time.
			listener.onResult(alarmId, actions.getSelection());
		}
	}

	public void setListener(IdCallback listener) {
		this.listener = listener;
	}

	/**
	 * The list's cursor is released once the view leaves its window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		alarmList.close();
	}
}
