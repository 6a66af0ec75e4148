/*
 * Forwards list item clicks by position to the owning list's current listener, dropping them when
 * no listener is set.
 */
package com.velvatro.views;

import android.view.View;
import android.widget.AdapterView;

class ItemClickForwarder implements AdapterView.OnItemClickListener {
	final ChoiceListView owner;

	ItemClickForwarder(ChoiceListView owner) {
		this.owner = owner;
	}
	
	@Override
	public void onItemClick(AdapterView adapter, View view, int index, long rowId) {
		if (owner.listener != null) {
			owner.listener.onItemSelected(index);
		}
	}
}
