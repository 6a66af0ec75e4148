/*
 * Lets a click anywhere on a CheckableRow act as a click on its check box. performClick toggles
 * the box and also fires the box's own click listener.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.view.View;

class RowClickListener implements View.OnClickListener {
    RowClickListener(CheckableRow checkableRow) {
        owner = checkableRow;
    }

    final CheckableRow owner;

    @Override
    public void onClick(View v) {
        owner.checkBox.performClick();
    }
}
