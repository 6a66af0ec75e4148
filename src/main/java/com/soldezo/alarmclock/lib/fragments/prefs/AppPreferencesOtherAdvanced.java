/*
 * Builds the advanced "Other" settings screen and wires three entries: a changelog dialog, a
 * restore of an old-format backup through BackupRestorer, and rebuilding the app's file structure
 * on external storage. Storage actions follow the parent screen's pattern: they run at once when
 * permission is granted, and otherwise a Callable is queued on the permission handler. It borrows
 * AppPreferencesOther's static tracker in onCreate, so events are recorded only while that tracker
 * exists. An old-backup restore asks whether to clear existing alarms, reschedules all alarms,
 * then backs out with three back presses.
 */
package com.soldezo.alarmclock.lib.fragments.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.XmlIds;
import com.soldezo.alarmclock.lib.ArrayResourceIds;
import com.soldezo.alarmclock.lib.BackupManager;
import com.soldezo.alarmclock.lib.BackupRestorer;
import com.soldezo.alarmclock.lib.AlarmScheduler;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.permission.PermissionRequest;
import com.velvatro.permission.StoragePermission;
import com.velvatro.alarm.tracking.SettingsTracker;
import com.velvatro.alarm.tracking.SettingsEvent;
import com.velvatro.util.PreferencesHelper;
import com.velvatro.util.StorageSetup;
import com.velvatro.logger.Logger;

import java.util.concurrent.Callable;

/**
 * Advanced "Other" fragment container
 */

public class AppPreferencesOtherAdvanced extends BasePreferenceFragment {
	
	Context context;

	SharedPreferences prefs;
	
	SettingsTracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		prefs = PreferencesHelper.getPreferences(context);
		// Only a borrowed reference: this screen never closes it or nulls it, and
		// AppPreferencesOther clears its own field when it closes.
		tracker = AppPreferencesOther.getTracker();
		if (tracker != null) {
			tracker.recordSettingsEvent(SettingsEvent.ADVANCED_OPENNED);
		}
		
		// As in the parent screen, a missing preference key throws here and leaves the later
		// listeners unwired.
		try {
			addPreferencesFromResource(XmlIds.app_preferences_other_adv);
			findPreference(getString(StringResources.changelog_button_key)).setOnPreferenceClickListener(
					new OnPreferenceClickListener() {
						
						@Override
						public boolean onPreferenceClick(Preference preference) {
							showChangelog();
							return true;
						}
					});
			findPreference(getString(StringResources.backup_load_old_key)).setOnPreferenceClickListener(
					new OnPreferenceClickListener() {
						
						@Override
						public boolean onPreferenceClick(Preference preference) {
							loadOldBackup();
							return true;
						}
					});
			findPreference(getString(StringResources.sdcard_files_key)).setOnPreferenceClickListener(
					new OnPreferenceClickListener() {
						
						@Override
						public boolean onPreferenceClick(Preference preference) {
							loadFromSdcard();
							return true;
						}
					});
		} catch (Exception e) {
			Logger.logStackTrace(e);
		}
	}

	@Override
	protected PermissionRequest getPermissionHandler() {
		if (permissionHandler == null) {
			permissionHandler = new StoragePermission(this, null);
		}
		return super.getPermissionHandler();
	}

	/**
	 * Load backup from storage with permission
	 */
	final void loadOldBackup() {
		if (StoragePermission.isStorageGranted(context)) {
			doLoadOldBackup();
		}
		else {
			getPermissionHandler().setGrantedCallback(createOldLoadTask()).requestPermission();
		}
	}
	
	private Callable createOldLoadTask() {
		return new Callable() {
			
			@Override
			public Void call() {
				doLoadOldBackup();
				return null;
			}
		};
	}

	final void doLoadOldBackup() {
		if (tracker != null) {
			tracker.recordSettingsEvent(SettingsEvent.RESTORE_OLD_USED);
		}
		// No file is chosen on this path; BackupRestorer.restoreBackup receives only the context
		// and the clear flag.
		String checkResult = BackupManager.checkExternalStorage(context);
		if (checkResult != null) {
			DialogFactory.showTextDialog(context, checkResult).show();
		}
		else {
			DialogFactory.showFullDialog(context, 
					StringResources.backup_load_over_title, 
					StringResources.backup_load_over_message, 
					StringResources.btn_yes, 
					StringResources.btn_no, 
					StringResources.btn_cancel,
					new ButtonClickListener() {
						
						@Override
						public void onButtonClick(ButtonDialog dialog, int button) {
							String restoreResult = ""; //$NON-NLS-1$
							// Same yes, no, cancel mapping as the parent screen: true for yes,
							// false for no. Cancel returns before rescheduling, so nothing is
							// restored.
							switch (button) {
							case 0:
								restoreResult = BackupRestorer.restoreBackup(context, true);
								break;
							case 1:
								restoreResult = BackupRestorer.restoreBackup(context, false);
								break;
							case 2:
								return;
							default:
								break;
							}
							// Alarms are rescheduled from the database after any choice but
							// cancel, even an unexpected index, which leaves the message empty.
							AlarmScheduler.rescheduleAll(context, AlarmDatabase.getInstance(context));
							DialogFactory.showTextDialogWithCallback(
									context, 
									restoreResult,
									new ButtonClickListener() {
										
										@Override
										public void onButtonClick(ButtonDialog dialog, int button) {
											returnToMain();
										}
									}).show();
						}
					}).show();
		}
	}
	
	/**
	 * Return to main and trigger "fast up" action
	 * Used after backup is loaded from storage
	 */
	final void returnToMain() {
		// Three back presses here, one more than in AppPreferencesOther.returnToMain; the mainUp
		// flag is committed synchronously first.
		PreferencesHelper.getPreferences(context).edit().putBoolean("mainUp", true).commit(); //$NON-NLS-1$
		Activity activity = getActivity();
		activity.onBackPressed();
		activity.onBackPressed();
		activity.onBackPressed();
	}
	
	/**
	 * Load backup from storage with permission
	 */
	final void loadFromSdcard() {
		if (StoragePermission.isStorageGranted(context)) {
			doLoadFromSdcard();
		}
		else {
			getPermissionHandler().setGrantedCallback(createSdcardLoadTask()).requestPermission();
		}
	}
	
	private Callable createSdcardLoadTask() {
		return new Callable() {
			
			@Override
			public Void call() {
				doLoadFromSdcard();
				return null;
			}
		};
	}

	final void doLoadFromSdcard() {
		if (tracker != null) {
			tracker.recordSettingsEvent(SettingsEvent.RESTORE_SDCARD_USED);
		}
		String checkResult = BackupManager.checkExternalStorage(context);
		if (checkResult != null) {
			DialogFactory.showTextDialog(context, checkResult).show();
		}
		else {
			// The storage-created flag is only set on success; a failure leaves it untouched, and
			// either way the result is shown with the backup_load ok or error text.
			boolean result = StorageSetup.createFileStructureInStorage(context, prefs);
			if (result) {
				StorageSetup.setStorageCreated(prefs, true);
			}
			
			DialogFactory.showResDialog(context, result ? StringResources.backup_load_ok : StringResources.backup_load_error).show();
		}
	}
	
	final void showChangelog() {
		if (tracker != null) {
			tracker.recordSettingsEvent(SettingsEvent.SHOW_CHANGELOG_PRESSED);
		}
		// The dialog is built from the changes_titles and changes_texts arrays plus the version
		// string; the 0 and null arguments are passed through as they are.
		DialogFactory.showArrayDialog(context,
				StringResources.changelog_dialog_title,
				ArrayResourceIds.changes_titles,
				StringResources.version,
				ArrayResourceIds.changes_texts,
				StringResources.btn_ok,
				0,
				null).show();
	}
}
