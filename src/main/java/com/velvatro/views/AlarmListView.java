/*
 * Shows the stored alarms as a list, optionally leaving one alarm out, and lets several rows be
 * checked at once. The constructor queries the alarm database in the order AlarmPrefs derives from
 * the preferences, records whether the result was empty and hands the cursor to AlarmListAdapter.
 * The cursor lives as long as the view and is released only by close(), so callers must call it
 * when they are done.
 */
package com.velvatro.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.soldezo.alarmclock.lib.AlarmPrefs;
import com.soldezo.alarmclock.lib.DrawableRes;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.velvatro.logger.Logger;
import com.velvatro.util.PreferencesHelper;

import java.io.Closeable;

public class AlarmListView extends ListView implements Closeable {

	/**
	 * Owned by this view and shared with the adapter; released in close().
	 */
	private Cursor cursor;
	/**
	 * Set once at construction; it does not follow later changes to the alarm table.
	 */
	private boolean empty;
	
	public AlarmListView(Context context, boolean addCheckables) {
		// Passes -1 as the excluded id, so the filter drops only a row whose id equals -1.
		this(context, -1L, addCheckables);
	}

	public AlarmListView(Context context, long alarmId) {
		this(context, alarmId, false);
	}

	public AlarmListView(Context context, long alarmId, boolean addCheckables) {
		super(context);

		setItemsCanFocus(false);
		if (addCheckables) {
			// Multiple choice mode lets the row checkboxes mark several alarms through
			// setItemChecked.
			this.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}
		this.setSelector(DrawableRes.appthemebase_list_selector_holo_light);
		Resources resources = getResources();
		Drawable dividerDrawable = resources.getDrawable(DrawableRes.divider_list);
		this.setDivider(dividerDrawable);
		this.setDividerHeight(1);

		int currentFirstItem = 0;
		int currentTop = 0;

		// save the current position
		currentFirstItem = getFirstVisiblePosition();
		// save the top of the first position
		View v = getChildAt(0);
		currentTop = (v == null) ? 0 : v.getTop();

		AlarmDatabase db = AlarmDatabase.getInstance(context);
		// The order matters: the adapter reads the time from index 1 and the description from
		// index 2.
		String[] projection = {BaseColumns._ID, "time", "desc"};
		// Example: alarmId 7 gives the selection "_id!=7", which leaves that alarm out of the
		// list.
		String selection = BaseColumns._ID + "!=" + alarmId;
		SharedPreferences preferences = PreferencesHelper.getPreferences(context);
		cursor = AlarmPrefs.queryAlarmsOrdered(context, db, preferences, projection, selection);
	
		if (cursor.getCount() == 0) {
			empty = true;
		}

		BaseAdapter alarmSelectionAdapter = new AlarmListAdapter(this, context, cursor, addCheckables);

		// Set the adapter into the list
		setAdapter(alarmSelectionAdapter);

		// restore the saved position
		setSelectionFromTop(currentFirstItem, currentTop);
	}

	@Override
	public void close() {
		try {
			// Exceptions while closing are logged rather than thrown, so callers can close
			// unconditionally.
			cursor.close();
		} catch (Exception e) {
			Logger.logStackTrace(e);
		}
	}

	public boolean isEmpty() {
		return empty;
	}

}
