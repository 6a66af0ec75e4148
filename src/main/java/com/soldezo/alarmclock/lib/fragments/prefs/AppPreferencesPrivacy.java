/*
 * Builds the privacy settings screen from its preference XML and attaches click handlers to three
 * entries. The consents entry opens the consent dialog in editing mode. The erasure entry shows a
 * confirmation, and its first button composes an email that asks for the data to be removed. The
 * "advanced" entry swaps in AppPreferencesPrivacyAdvanced through ActivityMain.
 */
package com.soldezo.alarmclock.lib.fragments.prefs;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.app.Fragment;

import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.XmlIds;
import com.soldezo.alarmclock.lib.activities.ActivityMain;
import com.soldezo.alarmclock.lib.gdpr.GdprConsentDialog2;
import com.soldezo.alarmclock.lib.gdpr.StartReason;
import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.logger.Logger;

public class AppPreferencesPrivacy extends BasePreferenceFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// findPreference returns null for a key missing from the XML, and the call on it then
		// throws. The catch only logs, so any handlers after the failing one stay unattached while
		// the screen remains open.
		try {
			addPreferencesFromResource(XmlIds.app_preferences_privacy);
			
			findPreference(getString(StringResources.consents_key)).
					setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference arg0) {
							showConsentsDialog();
							// Returning true marks the click as consumed.
							return true;
						}
					});
			
			findPreference(getString(StringResources.consents_erasure_key)).
					setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference arg0) {
							showErasureConfirmation();	
							return true;
						}
					});
			
			findPreference("advanced").
					setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference arg0) {
							ActivityMain.replaceFragment((Fragment) new AppPreferencesPrivacyAdvanced());
							return true;
						}
					});
						
		} catch (Exception e) {
			Logger.logStackTrace(e);
		}
	}
	
	void showConsentsDialog() {
		GdprConsentDialog2 dlg = new GdprConsentDialog2(getActivity(), StartReason.EDITING);
		dlg.show();
	}
	
	void showErasureConfirmation() {
		ButtonDialog dlg;
		dlg = DialogFactory.showNeutralDialog(getActivity(), StringResources.consents_erasure_mail, StringResources.btn_continue, StringResources.btn_cancel,
											  new ButtonClickListener() {
											@Override
											public void onButtonClick(ButtonDialog dialog, int buttonid) {
												// Only button id 0 sends the request. Any other id,
												// such as the cancel button, just closes the dialog
												// with nothing sent.
												if (buttonid == 0)
													sendErasureEmail();
											}
										});
		dlg.show();
	}
	
	void sendErasureEmail() {
	
		Intent email = new Intent(Intent.ACTION_SEND);
	
		email.setType("text/plain");
	
		// EXTRA_EMAIL takes an array of recipients; here it holds the single privacy address from
		// resources.
		email.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(StringResources.mail_address_privacy)});
	
		email.putExtra(Intent.EXTRA_SUBJECT, "[I Can't Wake Up] Erasure of data");
	
		// The "$1" placeholder is replaced with the localized app name. For an app name "Foo", the
		// body reads "...collected in Foo application."
		email.putExtra(Intent.EXTRA_TEXT, "I request removal of my data collected in $1 application.".replace("$1", getActivity().getString(StringResources.app_name)));
	
	    // This second setType replaces the earlier "text/plain", so the intent goes out with the
	    // message/rfc822 type.
	    email.setType("message/rfc822");
	    
	    startActivity(email);
	}
}
