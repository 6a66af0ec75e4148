/*
 * Manages the quit-block settings, which depend on this app being a device administrator. The
 * admin checkbox is never toggled directly. A click opens a dialog that either sends the user to
 * the system activation screen or removes the admin, and the checkbox then mirrors
 * isAdminActive(). The options unlock as a chain: the test entry needs the admin plus the
 * instructions being marked as read. The quit-block toggle also needs the stored test flag.
 * updateControls applies this chain on create and on every resume. An optional
 * QuitBlockSettingsTracker records screens opening and closing, and it is set to null once the
 * screen's closing has been reported.
 */
package com.soldezo.alarmclock.lib.fragments.prefs;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.XmlIds;
import com.soldezo.alarmclock.lib.activities.QuitBlockTestActivity;
import com.soldezo.alarmclock.lib.receivers.KogDeviceAdminReceiver;
import com.velvatro.alarm.tracking.AdminChange;
import com.velvatro.alarm.tracking.QuitBlockScreen;
import com.velvatro.alarm.tracking.QuitBlockSettingsTracker;
import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.tracking.TrackingHub;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.PreferencesHelper;
import com.velvatro.logger.LogSenderActivity;
import com.velvatro.logger.LogSenderActivity.ErrorIDs;
import com.velvatro.logger.Logger;

public class QuitBlockPreferencesFragment extends BasePreferenceFragment {
	/**
	 * deviceAdminPref is checked only by code, from the admin state. quitBlockPref is enabled only
	 * when the whole unlock chain holds.
	 */
	CheckBoxPreference deviceAdminPref, quitBlockPref;	
	Preference testPref;
	DevicePolicyManager devicePolicyManager;
	ComponentName adminComponent;
	/**
	 * Null when tracking is off, when devicePolicyManager was never assigned, or after the
	 * screen's closing was reported; every use checks it.
	 */
	QuitBlockSettingsTracker analytics;
	
	SharedPreferences preferences;
	Context c;
	/**
	 * Set when the test activity is launched; the next onResume reports the test screen as closed
	 * and clears it.
	 */
	boolean testPending = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		c = getActivity();
		
		preferences = PreferencesHelper.getPreferences(c);

		try {
			addPreferencesFromResource(XmlIds.quitblock_preferences);

			devicePolicyManager = (DevicePolicyManager)c.getSystemService(Context.DEVICE_POLICY_SERVICE);
			adminComponent = new ComponentName(c, KogDeviceAdminReceiver.class);
			
			deviceAdminPref = (CheckBoxPreference)findPreference(getString(StringResources.device_admin_key)); 
			deviceAdminPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference p, Object newValue) {
					// Returning false rejects every user change, so the checked state comes only
					// from updateControls.
					return false;
				}
			});
			deviceAdminPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					showAdminDialog();
					
					return true;
				}
			});
			
			findPreference(getString(StringResources.quitblock_info_key)).
				setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference arg0) {
						showQuitBlockInfo();
						return true;
			        }
				});

			findPreference(getString(StringResources.quitblock_broke_key)).
				setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference arg0) {
						showBrokeDialog();
						return true;
			        }
				});
			
			testPref = findPreference(getString(StringResources.quitblock_test_key));
			testPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference arg0) {
						launchQuitBlockTest();
						return true;
			        }
				});
			
			quitBlockPref = (CheckBoxPreference)findPreference(getString(StringResources.quitblock_key)); 
			
			findPreference(getString(StringResources.quitblock_quit_key)).
					setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference, Object newValue) {
							// The new value is stored because the listener returns true; the
							// tracker is only notified.
							if(analytics != null)
								analytics.onAutoDisableTimeChanged();
							return true;
						}
					});
	
			// Syncs the checkbox, the toggle and the test entry with the current admin state on
			// first display.
			refreshAdminState(); 
		} catch (Exception e) {
			Logger.logExceptionDetails(e, "creating quit block preferences screen");
			LogSenderActivity.showError(c, ErrorIDs.DATABASE_LOADING);
			popBackStack();
		}
		
		// Created even when the block above failed, as long as the policy manager was assigned.
		// Every use checks for null because tracking may be off or the screen already closed.
		if(TrackingHub.isEnabled() && devicePolicyManager != null)
			analytics = new QuitBlockSettingsTracker(isAdminActive());
	}
	
	final boolean isAdminActive() {
		// Requires devicePolicyManager to be assigned; callers here reach it only after onCreate
		// set it.
		return devicePolicyManager.isAdminActive(adminComponent);
	}
	
	private void refreshAdminState() {
		updateControls(isAdminActive());
	}
	
	private void updateControls(boolean enabled){
		deviceAdminPref.setChecked(enabled);
		updateQuitBlockPref(enabled);
		updateTestPref(enabled);
	}
	
	final void showAdminDialog() {
		// Captured once, so the button acts on the state at the time the dialog opened, not at the
		// time of the click.
		final boolean isActive = isAdminActive();
		
		if(!isActive && (analytics != null))
			analytics.onAdminChange(AdminChange.ENABLE_DIALOG_OPENNED);
		
		ButtonDialog mes = DialogFactory.showNeutralDialog(c, isActive ? StringResources.device_admin_disable : StringResources.device_admin_msg, StringResources.btn_ok, StringResources.btn_cancel, new ButtonClickListener() {
			@Override
			public void onButtonClick(ButtonDialog dialog, int buttonid) {
				if (buttonid == 0) {
					if (!isActive) {
						// The system activation screen runs outside this fragment; its result is
						// picked up by the refresh in onResume.
						Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
						intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
	
						intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(StringResources.device_admin_explanation));
	
						startActivity(intent);
						
						if(analytics != null)
							analytics.onAdminChange(AdminChange.ENABLE_SETTINGS_OPENNED);
					} else {
						devicePolicyManager.removeActiveAdmin(adminComponent);
						// Removing the admin disables the chain immediately, without waiting for
						// the next resume.
						updateControls(false);
					}
				}
			}
		});
	
		mes.show();
	}
	
	final void showQuitBlockInfo() {
		ScrollView sv = new ScrollView(c);
		sv.setLayoutParams(new ViewGroup.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE));

		// The dialog is created around an empty ScrollView, and its content is added further down
		// before show().
		final ButtonDialog dialog = DialogFactory.showViewDialogWithOk(c, 0, sv, null);
		
		final LinearLayout layout = new LinearLayout(c);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE));

		TextView txt  = new TextView(c);
		txt.setText(StringResources.quitblock_info_msg);
		layout.addView(txt);

		// isClosing is true while the instructions are not yet marked as read. Only then does the
		// tappable closing text appear.
		final boolean isClosing = !preferences.getBoolean(getString(StringResources.quitblock_info_key), false);
		if (isClosing) {
			final TextView txt2 = new TextView(c);
			txt2.setText(StringResources.quitblock_info_msg_end);
			txt2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(analytics != null)
						analytics.onInstructionTextPressed();
					
					// commit() writes synchronously, so updateTestPref on the next line already
					// reads the new flag.
					preferences.edit().putBoolean(getString(StringResources.quitblock_info_key), true).commit();
					layout.removeView(txt2);
					// Only the test entry is updated here. The quit-block toggle also needs the
					// test flag, so it stays disabled until a later refresh finds that flag set.
					updateTestPref(isAdminActive());
					dialog.dismiss();
				}
			});
			layout.addView(txt2);
		}

		if(analytics != null)
			analytics.onInstructionOpened(isClosing);
		
		sv.addView(layout);

		// This fires for every dismissal, including the one from tapping the closing text, so
		// INSTRUCTION closing is always reported.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(analytics != null)
					analytics.onScreenClosed(QuitBlockScreen.INSTRUCTION);
			}
		});
		
		dialog.show();
	}
	
	final void showBrokeDialog() {
		if(analytics != null)
			analytics.onScreenOpened(QuitBlockScreen.DOESNT_WORK);
		
		Dialog dialog = DialogFactory.showResDialog(c, StringResources.quitblock_broke_info);
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if(analytics != null)
					analytics.onScreenClosed(QuitBlockScreen.DOESNT_WORK);
			}
		});
		
		dialog.show();
	}
	
	final void launchQuitBlockTest() {
		// Set before starting the activity, so the resume after it returns reports the TEST screen
		// as closed.
		testPending = true;
		
		if(analytics != null)
			analytics.onScreenOpened(QuitBlockScreen.TEST);
		
		c.startActivity(new Intent(c, QuitBlockTestActivity.class));
	}
	
	final void updateTestPref(boolean isAdmin) {
		// Admin active but instructions unread gives false, so the entry is disabled and shows the
		// quitblock_test_no_admin summary even though the admin is active.
		boolean enabled = isAdmin && preferences.getBoolean(getString(StringResources.quitblock_info_key), false);
		testPref.setEnabled(enabled);
	
		testPref.setSummary(enabled ? StringResources.quitblock_test_summary : StringResources.quitblock_test_no_admin);
	}
	
	private void updateQuitBlockPref(boolean isAdmin) {
		// All three must hold. Admin active, instructions read and quitblock_test_key false leave
		// the toggle disabled with the quitblock_unavailable summary. Nothing in this class writes
		// quitblock_test_key.
		final boolean enabled = isAdmin 
				&& preferences.getBoolean(getString(StringResources.quitblock_info_key), false)
				&& preferences.getBoolean(getString(StringResources.quitblock_test_key), false);
		quitBlockPref.setEnabled(enabled);
	
		quitBlockPref.setSummary(enabled ? StringResources.quitblock_title : StringResources.quitblock_unavailable);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Admin state can change outside this screen, for example in system settings, so the
		// controls are refreshed on every resume, once the policy manager was assigned.
		if (devicePolicyManager != null)
			refreshAdminState();
		
		if(testPending){
			testPending = false;
			if(analytics != null)
				analytics.onScreenClosed(QuitBlockScreen.TEST);
		}
	}
	
	@Override
	public void onDestroy() {
		// Nulling analytics after reporting sends the closing event only once, whichever of
		// onDestroy and allowBackPress() runs first.
		if(analytics != null){
			// analytics exists only if devicePolicyManager was assigned when it was created, so
			// isAdminActive() has its manager here.
			analytics.onQuitBlockScreenClosed(isAdminActive());
			analytics = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean allowBackPress() {
		// A back press reports the closing now and still lets the back press go through.
		if(analytics != null){
			analytics.onQuitBlockScreenClosed(isAdminActive());
			analytics = null;
		}
		return super.allowBackPress();
	}
}
