/*
 * Builds the "Other" settings screen from an XML resource and wires its entries to the EULA
 * dialog, saving a backup, restoring a backup, a vote link and the advanced screen. Save and
 * restore check storage permission first; when it is missing, they hand the permission handler a
 * Callable that runs the same doX method once access is granted. Both flows show a file dialog
 * rooted in the app folder on external storage and pass the chosen file to BackupManager. A
 * restore then asks whether to clear existing alarms, reschedules all alarms and backs out of the
 * settings screens. A static SettingsTracker is created in onCreate only when tracking is enabled,
 * is cleared on destroy or back press, and is shared with the advanced screen through getTracker.
 */
package com.soldezo.alarmclock.lib.fragments.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.XmlIds;
import com.soldezo.alarmclock.lib.BackupManager;
import com.soldezo.alarmclock.lib.AlarmScheduler;
import com.soldezo.alarmclock.lib.activities.ActivityMain;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.dialog.EulaDialog;
import com.velvatro.permission.PermissionRequest;
import com.velvatro.permission.StoragePermission;
import com.velvatro.tracking.TrackingHub;
import com.velvatro.alarm.tracking.SettingsTracker;
import com.velvatro.alarm.tracking.SettingsEvent;
import com.velvatro.alarm.tracking.EulaTracker;
import com.velvatro.util.PreferencesHelper;
import com.velvatro.logger.Logger;
import com.velvatro.views.FileDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.concurrent.Callable;

/**
 * "Other" fragment container
 */

public class AppPreferencesOther extends BasePreferenceFragment {
	
	Context context;

	private SharedPreferences prefs;
	
	/**
	 * Static so AppPreferencesOtherAdvanced can read it through getTracker without holding this
	 * fragment; it is null while tracking is off or after this screen closes, so every use checks
	 * for null first.
	 */
	protected static SettingsTracker tracker = null;
	
	public static SettingsTracker getTracker() {
		return tracker;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		prefs = PreferencesHelper.getPreferences(context);
		
		// The field is only replaced when tracking is on; otherwise it keeps its current value,
		// which onDestroy and allowBackPress reset to null.
		if (TrackingHub.isEnabled()) {
			// create screen tracker if needed
			tracker = new SettingsTracker();
		}
		
		// If a key is missing from the XML, findPreference returns null and the chained call
		// throws; the catch only logs it, so the listeners after that point stay unwired.
		try {
			addPreferencesFromResource(XmlIds.app_preferences_other);
			findPreference(getString(StringResources.eula_button_key)).setOnPreferenceClickListener(
					new OnPreferenceClickListener() {
						
						@Override
						public boolean onPreferenceClick(Preference preference) {
							showEula();
							return true;
						}
					});
			findPreference(getString(StringResources.backup_save_key)).setOnPreferenceClickListener(
					new OnPreferenceClickListener() {
						
						@Override
						public boolean onPreferenceClick(Preference preference) {
							saveBackup();
							return true;
						}
					});
			findPreference(getString(StringResources.backup_load_key)).setOnPreferenceClickListener(
					new OnPreferenceClickListener() {
						
						@Override
						public boolean onPreferenceClick(Preference preference) {
							restoreBackup();
							return true;
						}
					});
			findPreference(getString(StringResources.vote_button_key)).setOnPreferenceClickListener(
					new OnPreferenceClickListener() {
						
						@Override
						public boolean onPreferenceClick(Preference preference) {
							openVoteLink();
							return true;
						}
					});
			// The advanced entry is looked up by a literal key, not by a string resource like the
			// others.
			findPreference("advanced").setOnPreferenceClickListener(
					new OnPreferenceClickListener() {
						
						@Override
						public boolean onPreferenceClick(Preference preference) {
							ActivityMain.replaceFragment(new AppPreferencesOtherAdvanced());
							return true;
						}
					});
		} catch (Exception e) {
			Logger.logStackTrace(e);
		}
	}

	@Override
	protected PermissionRequest getPermissionHandler() {
		// Creates the storage permission request lazily, once, in the inherited field before
		// delegating to the base class.
		if (permissionHandler == null) {
			permissionHandler = new StoragePermission(this, null);
		}
		return super.getPermissionHandler();
	}
	
	/**
	 * Saves backup to storage with permission
	 */
	final void saveBackup() {
		if (StoragePermission.isStorageGranted(context)) {
			doSaveBackup();
		}
		else {
			// The Callable defers doSaveBackup until the permission handler reports a grant;
			// nothing is saved on this path otherwise.
			getPermissionHandler().setGrantedCallback(createSaveTask()).requestPermission();
		}
	}
	
	private Callable createSaveTask() {
		return new Callable() {
			
			@Override
			public Void call() {
				doSaveBackup();
				return null;
			}
		};
	}
	
	/**
	 * Method implementation for save backup
	 */
	final void doSaveBackup() {
		if (tracker != null) {
			tracker.recordSettingsEvent(SettingsEvent.BACKUP_OPENNED);
		}
		// A non-null result is a message shown in place of the save dialog; null lets the save go
		// on.
		String checkResult = BackupManager.checkExternalStorage(context);
		if (checkResult != null) {
			DialogFactory.showTextDialog(context, checkResult).show();
		}
		else {
			File appDir = new File(Environment.getExternalStorageDirectory(),
					getActivity().getString(StringResources.app_folder));
			String filePath = appDir.getAbsolutePath();
			// Suggests "backup.icwu_bak" as the default name inside the app folder; a null dialog
			// is reported as storage not mounted.
			final FileDialog fileSaver = FileDialog.createDialog(context, filePath, "backup.icwu_bak"); //$NON-NLS-1$
			if (fileSaver == null) {
				DialogFactory.showResDialog(context, StringResources.error_external_notmounted).show();
			}
			else {
				DialogFactory.showViewDialogWithOk(context, 
						StringResources.backup_save_dialog_title,
						fileSaver,
						new ButtonClickListener() {
							
							@Override
							public void onButtonClick(ButtonDialog dialog, int button) {
								String fPath = fileSaver.getFilePath();
								if (fPath == null) {
									DialogFactory.showResDialog(context, StringResources.backup_dialog_nofile).show();
									dialog.dismiss();
								}
								else {
									File f = new File(fPath);
									// A target that does not exist is created first so writeBackup
									// gets an existing file; if creation throws, an error is shown
									// and nothing is written.
									if (!f.exists()) {
										try {
											f.createNewFile();
										} catch (IOException e) {
											DialogFactory.showResDialog(context, StringResources.error_cant_create_file).show();
											dialog.dismiss();
											return;
										}
									}
									// The picker is dismissed before writing, and whatever text
									// writeBackup returns is shown as it is, whether it reports
									// success or an error.
									dialog.dismiss();
									String result = BackupManager.writeBackup(context, f);
									DialogFactory.showTextDialog(context, result).show();
									if (tracker != null) {
										tracker.recordSettingsEvent(SettingsEvent.BACKUP_DONE);
									}
								}
							}
						}).show();
			}
		}
	}
	
	/**
	 * Load backup from storage with permission
	 */
	final void restoreBackup() {
		if (StoragePermission.isStorageGranted(context)) {
			doRestoreBackup();
		}
		else {
			getPermissionHandler().setGrantedCallback(createRestoreTask()).requestPermission();
		}
	}
	
	private Callable createRestoreTask() {
		return new Callable() {
			
			@Override
			public Void call() {
				doRestoreBackup();
				return null;
			}
		};
	} 

	final void doRestoreBackup() {
		if (tracker != null) {
			tracker.recordSettingsEvent(SettingsEvent.RESTORE_OPENNED);
		}
		File appDir = new File(Environment.getExternalStorageDirectory(),
				getActivity().getString(StringResources.app_folder));
		String filePath = appDir.getAbsolutePath();
		// Unlike the save dialog, no default file name is offered here.
		final FileDialog fileChooser = FileDialog.openDialog(getActivity(), filePath, null, null);
		if (fileChooser == null) {
			DialogFactory.showResDialog(context, StringResources.error_external_notmounted).show();
		}
		else {
			DialogFactory.showViewDialogWithOk(context, 
					StringResources.backup_load_dialog_title,
					fileChooser,
					new ButtonClickListener() {
						
						@Override
						public void onButtonClick(final ButtonDialog dialog, int button) {
							String fPath = fileChooser.getFilePath();
							if (fPath == null) {
								DialogFactory.showResDialog(context, StringResources.backup_dialog_nofile).show();
								dialog.dismiss();
							}
							else {
								BufferedReader br = null;
								try {
									File f = new File(fPath);
									// The backup is read as UTF-8, and this reader is still in use
									// after this callback returns, because the confirmation
									// dialog's listener restores from it.
									br = new BufferedReader(new InputStreamReader(
											new FileInputStream(f), Charset.forName("UTF-8"))); //$NON-NLS-1$
									// Negative results are errors: -1 maps to unknown format and
									// -2 to unknown version, and any other negative value keeps
									// the literal "unknown error", so -3 shows "unknown error".
									// Zero or more counts as a valid version.
									int checkResult = BackupManager.readBackupVersion(context, br);
										
									if (checkResult < 0) {
										// error
										String text = "unknown error"; //$NON-NLS-1$
										if (checkResult == -1) {
											text = context.getString(StringResources.backup_load_unknown_format);
										}
										else if (checkResult == -2) {
											text = context.getString(StringResources.backup_load_unknown_version);
										}
										closeQuietly(br);
										DialogFactory.showTextDialog(context, text).show();
										dialog.dismiss();
									}
									else {
										// OK, get alarms and ask for clean
										final BufferedReader reader = br;
										// Copied into finals so the nested listener can capture
										// the open reader and the version.
										final int version = checkResult;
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
														// Indices follow the yes, no, cancel order passed to
														// showFullDialog. Yes calls restoreBackup with true
														// and is tracked as restore-and-clear; No passes
														// false and is tracked as a plain restore.
														switch (button) {
														case 0:
															restoreResult = BackupManager.restoreBackup(context, reader, version, true);
															if (tracker != null) {
																tracker.recordSettingsEvent(SettingsEvent.RESTORE_AND_CLEAR_DONE);
															}
															break;
														case 1:
															restoreResult = BackupManager.restoreBackup(context, reader, version, false);
															if (tracker != null) {
																tracker.recordSettingsEvent(SettingsEvent.RESTORE_DONE);
															}
															break;
														case 2:
															// Cancel closes the reader and returns before
															// rescheduling, so the alarm database is left
															// unchanged.
															closeQuietly(reader);
															return;
														default:
															break;
														}
														
														// reschedule alarms from the restored database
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
										dialog.dismiss();
									}
								} catch (Exception e) {
									// br is still null if opening the file threw; closeQuietly
									// accepts null.
									closeQuietly(br);
									DialogFactory.showResDialog(context, StringResources.error_unknown_plz_log).show();
									dialog.dismiss();
								}
							}
						}
					}).show();
		}
	}
	
	/**
	 * Return to main and trigger "fast up" action
	 * Used after backup is loaded from storage
	 */
	final void returnToMain() {
		// commit writes synchronously, so the flag is stored before the two back presses leave
		// this screen.
		PreferencesHelper.getPreferences(context).edit().putBoolean("mainUp", true).commit(); //$NON-NLS-1$
		Activity activity = getActivity();
		activity.onBackPressed();
		activity.onBackPressed();
	}
	
	/**
	 * Accepts null and only logs a failing close, so cleanup paths can call it without their own
	 * try.
	 */
	private static void closeQuietly(BufferedReader reader) {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				Logger.logStackTrace(e);
			}
		}
	}
	
	/**
	 * Opens vote link
	 */
	final void openVoteLink() {
		// The voteShown flag is stored before the link is opened.
		prefs.edit().putBoolean("voteShown", true).commit(); //$NON-NLS-1$
		String url = getString(StringResources.vote_link);
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(i);
		if (tracker != null) {
			tracker.recordSettingsEvent(SettingsEvent.VOTE_OPENNED);
		}
	}
	
	/**
	 * Displays the EULA dialog
	 */
	final void showEula() {
		EulaTracker eulaTracker = null;
		if (TrackingHub.isEnabled()) {
			// Each EULA display gets a new tracker, only while tracking is enabled; otherwise
			// EulaDialog receives null.
			eulaTracker = new EulaTracker(1);
		}
		new EulaDialog(context, eulaTracker).show();
	}
	

	@Override
	public void onDestroy() {
		// onDestroy and allowBackPress both report the close and then null the static field, so
		// whichever runs first reports it, and the other finds null and skips.
		if (tracker != null) {
			tracker.onScreenClosed();
			tracker = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean allowBackPress() {
		if (tracker != null) {
			tracker.onScreenClosed();
			tracker = null;
		}
		return super.allowBackPress();
	}
}
