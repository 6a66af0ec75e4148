/*
 * Handles the answer to a disable-alarms prompt. Button 0 shows the held message as a toast, sets
 * the enabled column of the alarms to 0 and reschedules all alarms from the database. It then
 * finishes the main activity; any other button does nothing.
 */
package com.soldezo.alarmclock.lib.gdpr;

import com.soldezo.alarmclock.lib.AlarmScheduler;
import com.soldezo.alarmclock.lib.activities.ActivityMain;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.util.DeviceUtils;

class DisableAlarmsListener implements ButtonClickListener {

	final GdprConsentDialog2 dialog;
    private final String message;

	DisableAlarmsListener(GdprConsentDialog2 dialog, String message) {
        this.dialog = dialog;
        this.message = message;
	}
	
	@Override
	public void onButtonClick(ButtonDialog baseDialog, int which) {
		if (which == 0) {
			DeviceUtils.showLongToast(dialog.context, message, 5);
			AlarmDatabase database = AlarmDatabase.getInstance(dialog.context);
			database.updateAlarmsWhere(null, new String[] { "enabled" }, new String[] { "0" });
			AlarmScheduler.rescheduleAll(dialog.context, database);
			ActivityMain.finishActivity();
		}
	}
}
