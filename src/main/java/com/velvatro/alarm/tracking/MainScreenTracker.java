/*
 * Takes a snapshot of main-screen settings when constructed: the language, the alarm order, and
 * which preferences differ from their resource defaults, all written into statsBuilder. After
 * that, actions are recorded once each by ordinal, and closing goes through trackScreenClosed.
 * defaultResIds and prefKeyIds are parallel arrays: index i pairs a preference key with its
 * default, and the flag index is settingOffset + i. Constructor errors are logged, so a failure
 * keeps whatever params were already recorded.
 */
package com.velvatro.alarm.tracking;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackerType;

public class MainScreenTracker extends BaseTimingActionTracker {

	/**
	 * The defaults are numeric strings; "1" means true. The order must match prefKeyIds entry by
	 * entry.
	 */
	private final int[] defaultResIds = { StringResources.display_nextalarmtext_def, StringResources.display_daystext_def, StringResources.display_wumtext_def, StringResources.notif_system_def,
			StringResources.notif_enabled_def, StringResources.notif_show_off_def, StringResources.snooze_blocking_def, StringResources.display_color_disabled_def, StringResources.display_color_snoozed_def,
			StringResources.display_color_onbreak_def };

	private final int[] prefKeyIds = { StringResources.display_nextalarmtext_key, StringResources.display_daystext_key, StringResources.display_wumtext_key, StringResources.notif_system_key,
			StringResources.notif_enabled_key, StringResources.notif_show_off_key, StringResources.snooze_blocking_key, StringResources.display_color_disabled_key, StringResources.display_color_snoozed_key,
			StringResources.display_color_onbreak_key };

	/**
	 * The stored alarm order is an index into this array; for example, "1" gives "Time".
	 */
	private final String[] orderLabels = { "Date", "Time", "Chrono" };
	private final String systemLabel = "System";
	private final int settingOffset = 9;
	private final int firstIndex = 1;
	private final int secondIndex = 2;
	/**
	 * Index 4 is notif_enabled and index 5 is notif_show_off in both arrays.
	 */
	private final int thirdIndex = 4;
	private final int fourthIndex = 5;
	private final int unusedFlag = 1;

	private Context context;
	private SharedPreferences preferences;

	public MainScreenTracker(Context context, SharedPreferences preferences) {
		super(TrackerType.MAIN_SCREEN_TRACKER, MainScreenEvent.values().length);

		try {
			this.context = context;
			this.preferences = preferences;
			recordLanguage();
			recordOrder();
			recordSettings();
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "MainScreenTracker");
		}
	}

	public void onAction(MainScreenEvent action) {
		try {
			recordEventOnce(action.ordinal());
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "onActionHappened");
		}
	}

	public void onScreenClosed() {
		trackScreenClosed();
	}

	private void recordLanguage() {
		String defaultValue = context.getString(StringResources.lang_def);
		String lang = preferences.getString(context.getString(StringResources.lang_key), defaultValue);

		// The default language is reported as "System" rather than as its stored value.
		if (lang.equals(defaultValue)) {
			lang = systemLabel;
		}

		statsBuilder.setParam(firstIndex, lang);
	}

	private void recordOrder() {
		// A non-numeric value throws NumberFormatException. That happens outside the inner try, so
		// the constructor's catch logs it, and recordSettings is skipped.
		int order = Integer.valueOf(preferences.getString(context.getString(StringResources.alarms_order_key), context.getString(StringResources.alarms_order_def)));

		String orderInfo = null;
		try {
			// An out-of-range order, such as 3, throws. The exception is logged and the order is
			// reported as "Undefined".
			orderInfo = orderLabels[order];
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "addOrderInfo");
			orderInfo = "Undefined";
		}

		statsBuilder.setParam(secondIndex, orderInfo);
	}

	private void recordSettings() {
		boolean notificationListAllowed = false;
		boolean defaultValue;
		boolean value;
		int defaultValueInt;
		int valueInt;

		// The loop count comes from MainScreenSetting, not from the array length, so both arrays
		// need at least that many entries.
		for (int i = 0; i < MainScreenSetting.values().length - 1; i++) {
			defaultValueInt = Integer.valueOf(context.getString(defaultResIds[i]));
			defaultValue = (defaultValueInt == 1);
			value = preferences.getBoolean(context.getString(prefKeyIds[i]), defaultValue);

			// Index 4 is visited before index 5, so notificationListAllowed is already set when
			// the show-off setting is checked.
			if (i == thirdIndex) {
				notificationListAllowed = value;
			}

			// the off-notification setting only counts while notifications are enabled
			if (i == fourthIndex && !notificationListAllowed) {
				continue;
			}

			if (value != defaultValue) {
				statsBuilder.setFlag(settingOffset + i, unusedFlag);
			}
		}

		// The time-limit setting is an int preference and only matters while notifications are
		// enabled; it is compared with its parsed default.
		if (notificationListAllowed) {
			defaultValueInt = Integer.valueOf(context.getString(StringResources.notif_timelimit_def));
			valueInt = preferences.getInt(context.getString(StringResources.notif_timelimit_key), defaultValueInt);

			if (valueInt != defaultValueInt) {
				statsBuilder.setFlag(settingOffset + MainScreenSetting.ALARM_WITHIN_NOTIFICATION_NOT_DEFAULT.ordinal(), unusedFlag);
			}
		}
	}

}
