/*
 * Day-selection handler that stores SkipUtils.getEndOfDayMillis for the chosen day in the
 * BatchDialog's skipCount and then has the dialog show its summary.
 */
package com.velvatro.dialog;

import com.soldezo.alarmclock.lib.skipdialog.DaySelectListener;
import com.soldezo.alarmclock.lib.skipdialog.SkipUtils;

class TimePickerListener implements DaySelectListener {
    final BatchDialog dialog;

    TimePickerListener(BatchDialog b) {
        dialog = b;
    }

    @Override
    public void onDaySelected(int day) {
        dialog.skipCount = SkipUtils.getEndOfDayMillis(day);
        dialog.showSummary();
    }
}
