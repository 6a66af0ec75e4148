/*
 * Receives the position of the list item the user clicked.
 */
package com.velvatro.views;

public interface SelectionListener {
	void onItemSelected(int index);
}
