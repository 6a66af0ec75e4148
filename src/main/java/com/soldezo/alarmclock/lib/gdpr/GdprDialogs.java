/*
 * Static entry points for the consent-flow dialogs. Each method reads its strings from resources,
 * joins them into one message with line breaks, and shows a new dialog at once without keeping a
 * reference to it. Four of them build a GdprConsentDialog with a title and three option labels and
 * pass the caller's ConsentOptionListener to it. The exit dialog instead uses DialogFactory with
 * exit and cancel buttons and a ButtonClickListener.
 */
package com.soldezo.alarmclock.lib.gdpr;

import android.content.Context;

import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.DialogFactory;

public class GdprDialogs {
    public static void showFreeDialog(Context context, ConsentOptionListener listener) {
        String enjoy1 = context.getString(StringResources.gdpr_enjoy_free);
        String enjoy2 = context.getString(StringResources.gdpr_enjoy_against);
        String enjoy3 = context.getString(StringResources.gdpr_enjoy_cant_use);
        String enjoy4 = context.getString(StringResources.gdpr_enjoy_adfree);
        String ui1 = context.getString(StringResources.gdpr_ads_npers_title);
        String ui2 = context.getString(StringResources.btn_google_play_go);
        String ui3 = context.getString(StringResources.btn_exit);

        // The message is the free-use line, a blank line, the against line, a line break, the
        // cant-use line, a blank line and the ad-free line. The three options are the
        // non-personalized ads title, the Google Play button label and exit.
        GdprConsentDialog dialog = new GdprConsentDialog(context, StringResources.gdpr_ads_title,
                enjoy1 + "\n\n" + enjoy2 + "\n" + enjoy3 + "\n\n" + enjoy4,
                ui1, ui2, ui3, listener);
        dialog.show();
    }

    public static void showConsentDialog(Context context, ConsentOptionListener listener) {
        String enjoy1 = context.getString(StringResources.gdpr_enjoy_free);
        String enjoy2 = context.getString(StringResources.gdpr_enjoy_consent);
        String enjoy3 = context.getString(StringResources.gdpr_enjoy_against);
        String enjoy4 = context.getString(StringResources.gdpr_enjoy_cant_use);
        String enjoy5 = context.getString(StringResources.gdpr_enjoy_adfree);
        String ui1 = context.getString(StringResources.btn_continue);
        String ui2 = context.getString(StringResources.btn_google_play_go);
        String ui3 = context.getString(StringResources.btn_exit);

        // Puts the consent line right after the free-use line with a single break. The first
        // option is the continue label instead of the non-personalized ads title.
        GdprConsentDialog dialog = new GdprConsentDialog(context, StringResources.gdpr_ads_title,
                enjoy1 + "\n" + enjoy2 + "\n\n" + enjoy3 + "\n"
                        + enjoy4 + "\n\n" + enjoy5,
                ui1, ui2, ui3, listener);
        dialog.show();
    }

    public static void showExitDialog(Context context, ButtonClickListener listener) {
        String info1 = context.getString(StringResources.gdpr_no_consent_info);
        String info2 = context.getString(StringResources.gdpr_consent_review);
        String ui1 = context.getString(StringResources.gdpr_exit_question);
        // The title and the first button both use btn_exit. The message ends with the exit
        // question after a blank line, and cancel is the second button.
        DialogFactory.showStringNeutralDialog(context, StringResources.btn_exit,
                info1 + "\n" + info2 + "\n\n" + ui1,
                StringResources.btn_exit, StringResources.btn_cancel, listener).show();
    }

    public static void showAgeDialog(Context context, ConsentOptionListener listener) {
        String info1 = context.getString(StringResources.gdpr_enjoy_free);
        String info2 = context.getString(StringResources.gdpr_enjoy_consent);
        String info3 = context.getString(StringResources.gdpr_age_too_young);
        String info4 = context.getString(StringResources.gdpr_enjoy_cant_use);
        String info5 = context.getString(StringResources.gdpr_enjoy_adfree);
        String ui1 = context.getString(StringResources.gdpr_age_over_text);
        String ui2 = context.getString(StringResources.btn_google_play_go);
        String ui3 = context.getString(StringResources.btn_exit);

        // Same layout as the consent dialog, with the too-young line inserted after the consent
        // line. It uses the age title, and the first option is the over-age text.
        GdprConsentDialog dialog = new GdprConsentDialog(context, StringResources.gdpr_age_title,
                info1 + "\n" + info2 + "\n" + info3 + "\n\n" + info4 + "\n\n" + info5,
                ui1, ui2, ui3, listener);
        dialog.show();
    }

    public static void showAgeRejectedDialog(Context context, ConsentOptionListener listener) {
        String info1 = context.getString(StringResources.gdpr_no_consent_info2);
        String info2 = context.getString(StringResources.gdpr_age_too_young);
        String ui1 = context.getString(StringResources.gdpr_age_over_text);
        String ui2 = context.getString(StringResources.gdpr_age_under_text);
        String ui3 = context.getString(StringResources.btn_cancel);

        // The message is just two lines. The options are over-age, under-age and cancel, instead
        // of the Google Play and exit pair used by the other consent dialogs.
        GdprConsentDialog dialog = new GdprConsentDialog(context, StringResources.gdpr_age_title,
                info1 + "\n" + info2,
                ui1, ui2, ui3, listener);
        dialog.show();
    }
}
