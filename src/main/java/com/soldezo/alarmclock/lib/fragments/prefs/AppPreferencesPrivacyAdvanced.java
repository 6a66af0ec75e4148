/*
 * Shows the advanced privacy screen, where one entry opens a dialog with the consent history from
 * ConsentStore. Slot 0 of the stored consent array gates the whole listing. When it is true, each
 * later slot that is true adds its title and the time it was given. When no such slot is set, a
 * "none given" message is shown instead.
 */
package com.soldezo.alarmclock.lib.fragments.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;

import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.XmlIds;
import com.soldezo.alarmclock.lib.gdpr.ConsentStore;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppPreferencesPrivacyAdvanced extends BasePreferenceFragment {
	
	/**
	 * Set from getActivity() in onCreate before anything else; showConsentsHistory uses it for the
	 * store, the strings and the dialog.
	 */
	Context c;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.c = this.getActivity();
		
		try {
			addPreferencesFromResource(XmlIds.app_preferences_privacy_adv);
			
			findPreference(getString(StringResources.consents_history_key)).
					setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference arg0) {
							showConsentsHistory();
							return true;
						}
					});
		} catch (Exception e) {
			Logger.logStackTrace(e);
	    }
	}
	
	@SuppressLint("SimpleDateFormat")
	void showConsentsHistory() {
		ConsentStore store = ConsentStore.getInstance(c);
		boolean[] all = store.getAllConsents();
		String msg;
		
		// When slot 0 is false, no consents are listed and the constens_history_age_notok text is
		// shown.
		if(all[0]){
			boolean no_consent = true;
			StringBuilder sb = new StringBuilder();
			// Starts at 1 because slot 0 is the gate. ConsentStore.titleIds is read with the same
			// index, so it must be at least as long as the consent array.
			for(int i = 1; i < all.length; i++){
				if(all[i]){
					// no_consent also acts as the separator flag: the first entry gets no prefix
					// and each later one gets a blank line. With slots 2 and 4 set, the text is
					// "T2\n<given> t2\n\nT4\n<given> t4".
					if(no_consent)
						no_consent = false;
					else
						sb.append("\n\n");
					
					long time = store.getConsentTime(i);
					Date date = new Date(time);
					// SimpleDateFormat uses the default locale and time zone. The month name and
					// zone text therefore follow the device settings.
					SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss z");
					String time_str = sdf.format(date);
					sb.append(c.getString(ConsentStore.titleIds[i]))
						.append("\n")
						.append(c.getString(StringResources.consents_history_given))
						.append(" ")
						.append(time_str);
				}
			}
			// Still true here only if the loop found no set slot after index 0.
			if(no_consent)
				msg = c.getString(StringResources.consents_history_nongiven);
			else
				msg = sb.toString();
		}else
			msg = c.getString(StringResources.constens_history_age_notok);
		
		ButtonDialog bd = DialogFactory.showTitledTextDialog(c, c.getString(StringResources.consents_title), msg);
		bd.show();
	
	}
}
