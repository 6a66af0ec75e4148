/*
 * Callback that AlarmReceiverService invokes for each STARTING_ALARM broadcast.
 */
package com.soldezo.alarmclock.lib.services;

public interface AlarmStartListener {

    void onAlarm();
}
