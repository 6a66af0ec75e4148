/*
 * Builds the contact and about settings screen from XML and attaches a handler to each entry in
 * onCreate: a credits dialog, a support email, the FAQ address opened with a view intent, turning
 * the logger on or off, sending logs, and switching to an advanced sub-screen. Sending the support
 * mail and sending logs pass through the same mail-consent check. With consent stored, they run at
 * once; otherwise a consent dialog runs them and stores consent when its first button is pressed.
 * When tracking is enabled, a SettingsTracker records the screen opening and later actions, and
 * onDestroy closes and drops it.
 */
package com.soldezo.alarmclock.lib.fragments.prefs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.app.Fragment;

import com.soldezo.alarmclock.lib.ArrayResourceIds;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.XmlIds;
import com.soldezo.alarmclock.lib.activities.ActivityMain;
import com.soldezo.alarmclock.lib.gdpr.ConsentIntroDialog;
import com.soldezo.alarmclock.lib.gdpr.ConsentStore;
import com.velvatro.alarm.tracking.SettingsEvent;
import com.velvatro.alarm.tracking.SettingsTracker;
import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.tracking.TrackingHub;
import com.velvatro.util.PreferencesHelper;
import com.velvatro.logger.Logger;
import com.velvatro.logger.LoggerSender;

public class AppPreferencesContact extends BasePreferenceFragment {

    Context context;
    /**
     * Stays null when tracking is disabled or its creation fails; every use checks for null first.
     */
    protected SettingsTracker tracker = null;
    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        prefs = PreferencesHelper.getPreferences(context);
        // Kept in its own try, so a tracking failure does not stop the preferences from being
        // built.
        try {
            if (TrackingHub.isEnabled()) {
                tracker = new SettingsTracker();
                tracker.recordSettingsEvent(SettingsEvent.CONTACT_OPENNED);
            }
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }

        try {
            addPreferencesFromResource(XmlIds.app_preferences_contact);
            findPreference(getString(StringResources.about_button_key)).
                    setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            showCredits();
                            return true;
                        }
                    });

            findPreference(getString(StringResources.contact_button_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    contactSupport();
                    return true;
                }
            });

            findPreference(getString(StringResources.faq_button_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    openFaq();
                    return true;
                }
            });

            findPreference(getString(StringResources.logger_enable_key)).setOnPreferenceChangeListener((new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean isEnabled = (Boolean) newValue;
                    if (isEnabled) {
                        Logger.enable(context);
                    } else {
                        // Disabling can throw; the user then sees an error dialog, yet the switch
                        // change is still accepted because true is returned.
                        try {
                            Logger.disable(context);
                        } catch (Exception e) {
                            DialogFactory.showResDialog(context, StringResources.error_unknown_plz_log).show();
                        }
                    }
                    return true;
                }
            }));

            findPreference(getString(StringResources.logger_send_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    sendLogs();
                    return true;
                }
            });

            // This entry is looked up by a literal key rather than a string resource.
            findPreference("advanced").setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // The sub-screen replaces this fragment through the static
                            // ActivityMain.replaceFragment.
                            ActivityMain.replaceFragment((Fragment) new AppPreferencesContactAdvanced());
                            return true;
                        }
                    });
        }
        catch (Exception e){
            Logger.logStackTrace(e);
        }
    }

    final void showCredits() {
        // The titles and texts array resources are shown as the credits dialog content.
        DialogFactory.buildFullDialog(context, StringResources.credits_dialog_title,
                ArrayResourceIds.credits_titles, ArrayResourceIds.credits_texts,
                StringResources.btn_ok, 0, null).show();
        if (tracker != null) {
            tracker.recordSettingsEvent(SettingsEvent.ABOUT_OPENNED);
        }
    }

    final void contactSupport() {
        if (ConsentStore.getInstance(context).hasMailConsent()) {
            sendEmail();
        } else {
            new ConsentIntroDialog(context, new ButtonClickListener() {
                @Override
                public void onButtonClick(ButtonDialog dialog, int button) {
                    // Only button index 0 counts as consent; the mail is sent first and consent is
                    // stored afterwards.
                    if (button == 0) {
                        sendEmail();
                        ConsentStore.getInstance(context).setMailConsent();
                    }
                }
            }).show();
        }
    }

    final void sendEmail() {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The later setType replaces this one, so the intent goes out as message/rfc822 with the
        // address from resources and an empty body.
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(StringResources.mail_address)});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[I Can't Wake Up] Mail");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
        emailIntent.setType("message/rfc822");
        startActivity(emailIntent);
    }

    final void openFaq() {
        String url = context.getString(StringResources.faq_address);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        // Started from the activity context rather than the fragment; the FAQ event is recorded
        // only after the launch call returns.
        context.startActivity(i);
        if (tracker != null) {
            tracker.recordSettingsEvent(SettingsEvent.FAQ_OPENNED);
        }

    }

    final void sendLogs() {
        if (ConsentStore.getInstance(context).hasMailConsent()) {
            LoggerSender.send(context);
        } else {
            new ConsentIntroDialog(context, new ButtonClickListener() {
                @Override
                public void onButtonClick(ButtonDialog dialog, int button) {
                    // Same consent rule as contactSupport: button 0 sends the logs, then stores
                    // consent so later sends skip the dialog.
                    if (button == 0) {
                        LoggerSender.send(context);
                        ConsentStore.getInstance(context).setMailConsent();
                    }
                }
            }).show();
        }
    }

    @Override
    public void onDestroy() {
        if (tracker != null) {
            // The tracker is closed once and then set to null, so no later call reaches a closed
            // tracker.
            tracker.onScreenClosed();
            tracker = null;
        }
        super.onDestroy();
    }
}
