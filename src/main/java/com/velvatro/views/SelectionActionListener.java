/*
 * Callback with one method for select-all and one for select-none.
 */
package com.velvatro.views;

public interface SelectionActionListener {
	void onSelectAll();
	void onSelectNone();
}
