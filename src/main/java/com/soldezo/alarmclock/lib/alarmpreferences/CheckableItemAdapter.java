/*
 * Array adapter for the order dialog's checkable list; each row it returns gets a checkbox
 * listener that copies check changes into the dialog's item states and list view.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.soldezo.alarmclock.lib.ViewIds;

import java.util.List;

class CheckableItemAdapter extends ArrayAdapter {

	final OrderDialog orderDialog;
	
	public CheckableItemAdapter(OrderDialog orderDialog, Context context, int layout, int textViewResourceId,
			List objects) {
		super(context, layout, textViewResourceId, objects);
		this.orderDialog = orderDialog;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		CheckBox checkBox = (CheckBox) v.findViewById(ViewIds.checkable);
		// A new listener replaces the old one on every call, so a recycled row reports the
		// position it now shows.
		checkBox.setOnCheckedChangeListener(new ItemCheckListener(this, position));
		return v;
	}

}
