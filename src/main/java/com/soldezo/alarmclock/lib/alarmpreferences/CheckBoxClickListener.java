/*
 * Forwards clicks on a CheckableRow's check box to that row's notifyChanged, so a change of the
 * box is reported through the row.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.view.View;

class CheckBoxClickListener implements View.OnClickListener {
    CheckBoxClickListener(CheckableRow checkableRow) {
        owner = checkableRow;
    }

    final CheckableRow owner;

    @Override
    public void onClick(View v) {
        owner.notifyChanged();
    }

}
