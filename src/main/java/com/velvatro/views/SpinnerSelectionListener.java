package com.velvatro.views;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards the spinner's new position to requestType; clearing the selection does nothing.
 */
class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
	final MusicDialog owner;

	SpinnerSelectionListener(MusicDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int newPos, long id) {
		MusicDialog.requestType(owner, newPos);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
