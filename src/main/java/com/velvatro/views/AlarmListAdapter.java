/*
 * Binds alarm cursor rows into list items that show a formatted time and a description, with an
 * optional checkbox on each row. AlarmListView supplies a cursor whose columns are id, time and
 * description, in that order, and bindView reads columns 1 and 2 by index. When rows are
 * checkable, getView gives each row a CheckedChangeListener that copies the checkbox state back
 * into the owning list's checked items.
 */
package com.velvatro.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.LayoutIds;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.ViewIds;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.PreferencesHelper;

class AlarmListAdapter extends CursorAdapter {

	/**
	 * The list whose checked state the row checkboxes update, reached through
	 * CheckedChangeListener.
	 */
	final AlarmListView owner;
	
	private LayoutInflater inflater;

	private String emptyText;

	private boolean timeFormat24h;

	private boolean checkable;

	public AlarmListAdapter(AlarmListView owner, Context context, Cursor cursor, boolean checkable) {
		super(context, cursor);
		this.owner = owner;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.emptyText = context.getString(StringResources.description_empty);
		// Read once here, so a changed time format preference only shows up in a new adapter; an
		// unset preference counts as true.
		this.timeFormat24h = PreferencesHelper.getPreferences(context).getBoolean(context.getString(StringResources.time_format_key), true);
		this.checkable = checkable;
	}

	@SuppressLint("InflateParams")
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(LayoutIds.alarm_selection_single_alarm, null);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView time = (TextView) view.findViewById(ViewIds.time);
		String timeText;
		// Column 1 holds the time because of the projection order the owning list queries with.
		timeText = DeviceUtils.formatTimeFromText(cursor.getString(1), timeFormat24h);
		time.setText(timeText);
		TextView text = (TextView) view.findViewById(ViewIds.text);
		String description = cursor.getString(2);
		// An empty description shows the placeholder text instead of a blank row.
		if (description.length() == 0) {
			text.setText(emptyText);
		} else {
			text.setText(description);
		}
		if (!checkable) {
			// Hidden on every bind, because recycled views come from the same layout and this
			// setting never changes for the adapter.
			view.findViewById(ViewIds.checkable).setVisibility(View.GONE);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// A new listener is set on each call, because convertView may be a recycled row that still
		// carries the listener for an earlier position.
		if (checkable) {
			CheckBox checkable = (CheckBox) view.findViewById(ViewIds.checkable);
			checkable.setOnCheckedChangeListener(new CheckedChangeListener(this, position));
		}
		return view;
	}


}
