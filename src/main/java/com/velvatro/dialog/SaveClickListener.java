/*
 * Click handler that reads the time picker's hour and minute at click time and passes them to the
 * BatchDialog's setTimeOffset, with true as the third argument.
 */
package com.velvatro.dialog;

import android.view.View;

class SaveClickListener implements View.OnClickListener {

    private final android.widget.TimePicker picker;
    final BatchDialog dialog;

    SaveClickListener(BatchDialog b, android.widget.TimePicker tp) {
        picker = tp;
        dialog = b;
    }

    @Override
    public void onClick(View ignored) {
        dialog.setTimeOffset(picker.getCurrentHour(),
                picker.getCurrentMinute(), true);
    }
}
