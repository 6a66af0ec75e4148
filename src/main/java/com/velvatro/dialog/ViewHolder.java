/*
 * Caches a list row's text view and is stored as the row's tag for reuse.
 */
package com.velvatro.dialog;

import android.widget.CheckedTextView;

class ViewHolder {
	CheckedTextView text;
}
