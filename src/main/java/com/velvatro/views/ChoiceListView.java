/*
 * Shows a single-choice list backed by a cursor column, a string array or any given adapter, and
 * reports item clicks by position to a SelectionListener. Each constructor runs setup before
 * setting the adapter. Clicks pass through ItemClickForwarder, which reads the listener field at
 * click time, so setListener takes effect on later clicks.
 */
package com.velvatro.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.velvatro.util.DeviceUtils;

@SuppressLint("ViewConstructor")
public class ChoiceListView extends ListView {
	/**
	 * May be null; clicks are then ignored.
	 */
	SelectionListener listener;
	
	public ChoiceListView(Context context, Cursor c, String column,
			int itemLayout, int itemContainer, SelectionListener listener) {
		super(context);
		setup(context, listener);
		setAdapter(new SimpleCursorAdapter(context, itemLayout, c,
				new String[]{column}, new int[] {itemContainer}));
	}
	
	public ChoiceListView(Context context, String[] data,
			int itemLayout, int itemContainer, SelectionListener listener) {
		super(context);
		setup(context, listener);
		setAdapter(new ArrayAdapter<String>(context, itemLayout, itemContainer, data));
	}
	
	public ChoiceListView(Context context, ListAdapter adapter, SelectionListener listener) {
		super(context);
		setup(context, listener);
		setAdapter(adapter);
	}
	
	private void setup(Context context, SelectionListener listener) {
		this.listener = listener;
		setChoiceMode(CHOICE_MODE_SINGLE);
		setLayoutParams(new AbsListView.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE));
		setOnItemClickListener(new ItemClickForwarder(this));
	}

	/**
	 * Checks the row and also scrolls it into view.
	 */
	public void setSelectedPosition(int selection) {
		setItemChecked(selection, true);
		setSelection(selection);
	}
	
	/**
	 * Returns the checked row's position, or ListView.INVALID_POSITION when none is checked.
	 */
	public int getSelection() {
		return getCheckedItemPosition();
	}

	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	
}
