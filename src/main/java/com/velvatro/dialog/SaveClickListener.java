package com.velvatro.dialog;

import android.view.View;

class SaveClickListener implements View.OnClickListener {

    private final net.simonvt.timepicker.TimePicker picker;
    final BatchDialog dialog;

    SaveClickListener(BatchDialog b, net.simonvt.timepicker.TimePicker tp) {
        picker = tp;
        dialog = b;
    }

    @Override
    public void onClick(View ignored) {
        // Reads the picker at click time, so the latest hour and minute are passed, with true as
        // the third argument.
        dialog.setTimeOffset(picker.getCurrentHour(),
                picker.getCurrentMinute(), true);
    }
}
