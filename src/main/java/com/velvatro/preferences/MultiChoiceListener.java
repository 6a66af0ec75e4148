/*
 * Records each checkbox toggle from a multi-choice dialog into the owning preference's
 * checkedItems array.
 */
package com.velvatro.preferences;

import android.content.DialogInterface;

class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final CheckBoxListPreference preference;

    MultiChoiceListener(CheckBoxListPreference preference) {
	this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean val) {
	// The index which is used directly, so checkedItems must have at least as many slots as the
	// dialog has items.
	preference.checkedItems[which] = val;
    }
}
