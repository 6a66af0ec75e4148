/*
 * Runs a non-cancellable, multi-page consent wizard inside a button dialog. Each accept press
 * builds the next ConsentStep page into the scroll view and steps the progress bar. The other
 * button opens side dialogs, and their listeners call back into this class. All flags live in one
 * boolean array indexed by ConsentType ordinal: checkboxes and listeners write it through
 * setConsent, and saveConsents hands it to ConsentStore. The start reason picks the first and last
 * page, how flags are loaded, and whether a change summary is shown against a snapshot of the
 * stored flags.
 */
package com.soldezo.alarmclock.lib.gdpr;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import com.soldezo.alarmclock.lib.AlarmApplication;
import com.soldezo.alarmclock.lib.DrawableRes;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.StyleIds;
import com.soldezo.alarmclock.lib.activities.ActivityMain;
import com.velvatro.common.TimeStrings;
import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.util.DeviceUtils;

import java.util.Arrays;

public class GdprConsentDialog2 extends ButtonDialog implements ButtonClickListener {

    /** Context the dialog was created with. */
    protected Context context;

    /** Displays progress through {@link #initialPage} and {@link #lastPage}. */
    protected ProgressBar progressBar;
    /**
     * Current step. It is null until the first buildPage call, which starts from initialPage().
     */
    private ConsentStep page = null;
    private boolean[] consents;
    private StartReason startReason;
    /**
     * Snapshot of the stored flags, taken only for EDITING and null for every other start reason.
     * buildChangeSummary dereferences it, so the summary paths need EDITING.
     */
    private boolean[] savedConsents;
    /**
     * Copied from AlarmApplication.initialized once, at construction. When true, the ADS step is
     * skipped, progressMax is one lower, and the declining paths go straight to the exit or
     * age-rejected dialogs.
     */
    private final boolean gdprRequired;

    /** View displaying pages. */
    private ScrollView scrollView;
    private GdprViewFactory pageViews;

    /**
     * Non-personalized item of the last built ads page, and null before that. It is
     * package-visible so that AdsPersListener and AdsOptionListener can toggle it.
     */
    ConsentItemView adsNpersSwitch = null;
    private ConsentStore consentStore;

    public GdprConsentDialog2(Context context, StartReason startReason) {
        super(context, StringResources.gdpr_intro_title, StringResources.btn_continue, 0, StringResources.btn_exit, null);
        this.context = context;
        this.startReason = startReason;

        // The dialog is its own button listener and stays open on clicks, so every press goes
        // through onButtonClick and the wizard decides when to dismiss.
        setButtonListener(this);
        setDismissOnClick(false);
        // Back presses and outside touches cannot close the dialog, which leaves closing to the
        // wizard's own dismiss paths.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        gdprRequired = AlarmApplication.initialized;
        pageViews = new GdprViewFactory(context);
        consentStore = ConsentStore.getInstance(context);
        // Order matters here. Flags must be loaded before setupLayout, whose progressMax reads the
        // AGE flag. The scroll view and progress bar must exist before refreshPage builds the
        // first page.
        loadConsents();
        setupLayout();
        refreshPage();
    }

    /**
     * Replaces the scroll view's contents with a freshly built page. Because buildPage advances
     * the step, each call moves the wizard forward one page instead of redrawing the current one.
     */
    protected void refreshPage() {
        scrollView.removeAllViews();
        View view = buildPage();
        scrollView.addView(view);
    }

    /**
     * Advances to the next page and builds its view.
     *
     * @return the newly created page view.
     */
    protected View buildPage() {
        View view = null;
        if(this.page == null) {
            page = initialPage();
        } else {
            page = page.next();
            // With gdprRequired the ADS step is passed over and the step after it is shown.
            if(page == ConsentStep.ADS && gdprRequired)
                page = page.next();
        }
        // Adds one step for every built page, including the first; the bar's maximum comes from
        // progressMax().
        progressBar.incrementProgressBy(1);
        switch (page) {
            case INTRO:
                view = buildIntroPage();
                break;
            case DATA:
                view = buildDataPage();
                break;
            case AGE:
                view = buildAgePage();
                break;
            case INFO:
                view = buildInfoPage();
                break;
            case ADS:
                view = buildAdsPage();
                break;
            case CRASH_AND_STATS:
                view = buildCrashPage();
                break;
            case MAILS:
                view = buildMailPage();
                break;
        }
        return view;
    }


    private ConsentStep initialPage() {
        // Editing starts at INFO once AGE is consented and at AGE otherwise; every other start
        // reason begins at INTRO.
        return startReason == StartReason.EDITING ?
                isConsented(ConsentType.AGE) ? ConsentStep.INFO : ConsentStep.AGE
                : ConsentStep.INTRO;
    }

    private ConsentStep lastPage() {
        // Editing runs through MAILS, while other starts end at CRASH_AND_STATS, where
        // onAcceptPressed calls finishConsent.
        return startReason == StartReason.EDITING ?
                ConsentStep.MAILS : ConsentStep.CRASH_AND_STATS;
    }

    private int progressMax() {
        // Starts from ConsentStep.count, one less when gdprRequired drops ADS. It then subtracts 3
        // for editing with AGE consented, 2 for editing without it, or 1 otherwise. Example:
        // gdprRequired false, editing, AGE given gives count - 3.
        int progressMax = gdprRequired ? ConsentStep.count - 1 : ConsentStep.count;
        if(startReason == StartReason.EDITING) {
            if (isConsented(ConsentType.AGE)) progressMax -= 3;
            else progressMax -= 2;
        } else {
            progressMax--;
        }
        return progressMax;
    }

    private void setupLayout() {
        // Pixel margins: vVMargin on the left, top and right of the progress bar, and vMargin
        // below it.
        final int vMargin = 5;
        final int vVMargin = 10;

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE));
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Keeps the layout at least as tall as the screen, whatever the page length.
        mainLayout.setMinimumHeight(metrics.heightPixels);
        addContentView(mainLayout);

        scrollView = new ScrollView(context);
        // Weight 1 gives the scroll view all the height left over above the progress bar.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE, 1.0f);
        mainLayout.addView(scrollView, lp);

        // create progress bar
        progressBar = new ProgressBar(context, null, StyleIds.ProgressBarAppThemeBase);
        progressBar.setProgressDrawable(context.getResources().getDrawable(DrawableRes.appthemebase_progress_horizontal_holo_dark));
        // The maximum must be set before the first buildPage increments the progress.
        progressBar.setMax(progressMax());
        progressBar.setProgress(0);
        lp = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
        lp.setMargins(vVMargin,vVMargin,vVMargin,vMargin);//left top right bottom
        mainLayout.addView(progressBar, lp);
    }

    private void loadConsents() {
        // EDITING and OTHER_START read the stored flags, but only EDITING also snapshots them for
        // the change summary. Any other start reason begins with a ConsentType-sized array that is
        // all false.
        if (startReason == StartReason.EDITING) {
            consents = consentStore.getAllConsents();
            savedConsents = Arrays.copyOf(consents, consents.length);
        } else if (startReason == StartReason.OTHER_START) {
            consents = consentStore.getAllConsents();

        } else {
            consents = new boolean[ConsentType.values().length];
            for(int i=0; i<consents.length; i++)
                consents[i] = false;
        }
    }

    @Override
    public void onButtonClick(ButtonDialog dialog, int button) {
        // Index 0 goes to onAcceptPressed and index 2 to onNextPressed; any other index is
        // ignored.
        switch (button) {
            case 0:
                onAcceptPressed();
                break;
            case 2:
                onNextPressed();
                break;
        }
    }

    private void onNextPressed() {
        // In editing mode, the ads page asks the free-version question and every other page shows
        // the change summary for saving. In other modes, INTRO through ADS go to confirmPage,
        // while CRASH_AND_STATS and MAILS show the exit dialog straight away.
        if(startReason == StartReason.EDITING) {
            if (page == ConsentStep.ADS) {
                confirmAdsChange();
            } else {
                confirmEditing();
            }
        } else {
            switch (page) {
                case INTRO:
                case DATA:
                case AGE:
                case INFO:
                case ADS:
                    confirmPage();
                    break;
                case CRASH_AND_STATS:
                case MAILS:
                    proceedToNext();
                    break;
            }
        }
    }

    private void onAcceptPressed() {
        // The checks run in order, so an unanswered AGE or ADS page raises its question before the
        // last-page test is reached. Example: on ADS with ADS_NPERS set, the second test fails;
        // unless ADS is the last page, refreshPage then advances.
        if (page == ConsentStep.AGE && !isConsented(ConsentType.AGE)) {
            confirmAgeDialog();
        } else if(page == ConsentStep.ADS && !isConsented(ConsentType.ADS_PERS) && !isConsented(ConsentType.ADS_NPERS)) {
            confirmAdsDialog();
        } else if (page == lastPage()) {
            finishConsent();
        } else {
            refreshPage();
        }
    }

    private void confirmPage() {
        // With gdprRequired the exit dialog appears at once. Otherwise the consent dialog offers
        // the paid link or exit through ExitOptionListener.
        if(gdprRequired){
            proceedToNext();
        } else {
            ExitOptionListener listener = new ExitOptionListener(this);
            GdprDialogs.showConsentDialog(context, listener);
        }
    }

    private void proceedToNext() {
        // Shows the exit dialog; FinishListener calls finishConsent when its button 0 is pressed.
        FinishListener listener = new FinishListener(this);
        GdprDialogs.showExitDialog(context, listener);
    }

    private void confirmEditing() {
        showConfirmDialog();
    }

    private void confirmAdsChange() {
        // Used for the ads page in editing mode. AdsOptionListener either accepts non-personalized
        // ads and shows the summary, or withdraws ad consent.
        AdsOptionListener listener = new AdsOptionListener(this);
        GdprDialogs.showFreeDialog(context, listener);
    }

    // Age //

    private void confirmAgeDialog() {
        // With gdprRequired, the rejection dialog lets the user confirm age or end the flow;
        // otherwise AgeOptionHandler handles the age dialog's answer.
        if (gdprRequired) {
            AgeOptionListener listener = new AgeOptionListener(this);
            GdprDialogs.showAgeRejectedDialog(context, listener);
        } else {
            AgeOptionHandler handler = new AgeOptionHandler(this);
            GdprDialogs.showAgeDialog(context, handler);
        }
    }

    // Ads //

    private void confirmAdsDialog() {
        // Raised from onAcceptPressed when the ads page has neither ad flag set.
        AdsOptionHandler handler = new AdsOptionHandler(this);
        GdprDialogs.showFreeDialog(context, handler);
    }

    final void finishConsent() {
        // Editing shows the added/removed summary and hands closing to DialogDismissListener;
        // other starts show a thanks toast and dismiss at once. Either way the store is then
        // marked consented and the flags saved. The summary is built from the load-time snapshot
        // before anything is written.
        if(startReason == StartReason.EDITING) {
            Dialog dialog = DialogFactory.showTextDialog(context, buildChangeSummary());
            dialog.setOnDismissListener(new DialogDismissListener(this));
            dialog.show();
        } else {
            String thanks = context.getString(StringResources.gdpr_thanks);
            Toast.makeText(context, thanks, Toast.LENGTH_LONG).show();
            dismiss();
        }
        consentStore.markConsentsOk();
        saveConsents();
    }

    final void saveConsents() {
        // Writes the whole flag array to the store. Until a caller gets here, checkbox changes
        // exist only in memory.
        ConsentStore.getInstance(context).saveConsents(consents);
    }

    final void showExitDialog() {
        // The dialog's text id depends on gdprRequired. The separate message given to
        // DisableAlarmsListener gains an update-failure line when gdprRequired is false and the
        // start is not a new install.
        int msgId = gdprRequired ?
                StringResources.gdpr_exit_question : StringResources.gdpr_no_consent_info3;
        String msg = context.getString(StringResources.gdpr_enjoy_cant_use);

        if(!gdprRequired && startReason != StartReason.NEW_INSTALL) {
            msg = msg + "\n" + context.getText(StringResources.eula_fail_on_update);
        }
        Dialog dialog = DialogFactory.showDialogWithButtons(context, StringResources.btn_exit, msgId, StringResources.btn_exit, StringResources.btn_cancel, new DisableAlarmsListener(this, msg));
        dialog.show();
    }

    final void openPaidLink() {
        // Opens the paid-version link through an ACTION_VIEW intent, then finishes the main
        // activity.
        String link = context.getString(StringResources.paid_link);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        context.startActivity(intent);
        ActivityMain.finishActivity();
    }

    // Paragraphs //

    /**
     * @return the newly created intro text view.
     */
    private View buildIntroPage() {
        String text = null;
        // New installs and updates get their own paragraph plus a blank line before the shared
        // intro text; OTHER_START gets only the shared text.
        switch (startReason) {
            case NEW_INSTALL:
                text = context.getString(StringResources.gdpr_intro_onnew)+"\n\n";
                break;
            case APP_UPDATE:
                text = context.getString(StringResources.gdpr_intro_onupdate)+"\n\n";
                break;
            case OTHER_START:
                text = "";
                break;
        }
        text = text + context.getString(StringResources.gdpr_intro_base);
        return pageViews.createBodyView(text);
    }

    /**
     * @return the newly created data text view.
     */
    private View buildDataPage() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(pageViews.createTitleView(StringResources.gdpr_data_title));
        layout.addView(pageViews.createBodyView(StringResources.gdpr_data_text));
        return layout;
    }

    /**
     * @return the newly created age text view.
     */
    private View buildAgePage() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(pageViews.createTitleView(StringResources.gdpr_age_title));
        layout.addView(pageViews.createBodyView(StringResources.gdpr_age_text));

        // age checkboxes //
        boolean isChecked0 = isConsented(ConsentType.AGE);
        CheckBox cbOver18 = pageViews.createCheckBox(StringResources.gdpr_age_over_text, true);
        // Only the over-18 box reflects a saved AGE consent; the under-18 box always starts
        // unchecked.
        if (isChecked0) cbOver18.setChecked(true);
        layout.addView(cbOver18);
        CheckBox cbUnder18 = pageViews.createCheckBox(StringResources.gdpr_age_under_text, true);
        layout.addView(cbUnder18);

        // Listeners are attached after the initial setChecked, so restoring the saved state fires
        // none of them. Each box is handed its partner so that checking one can clear the other.
        cbOver18.setOnCheckedChangeListener(new AgeCheckBoxListener(this, cbUnder18));
        cbUnder18.setOnCheckedChangeListener(new OverAgeBoxListener(this, cbOver18));
        return layout;
    }

    /**
     * @return the newly created info text view.
     */
    private View buildInfoPage() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(pageViews.createTitleView(StringResources.gdpr_info_title));
        String text = context.getString(StringResources.gdpr_info_text);
        // $1 becomes the privacy mail address and $2 the general address; a placeholder missing
        // from the text leaves it unchanged.
        text = text.replace("$1",context.getString(StringResources.mail_address_privacy));
        text = text.replace("$2",context.getString(StringResources.mail_address));
        layout.addView(pageViews.createBodyView(text));
        return layout;
    }

    /**
     * @return the newly created ads text view.
     */
    private View buildAdsPage() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(pageViews.createTitleView(StringResources.gdpr_ads_title));
        layout.addView(pageViews.createBodyView(StringResources.gdpr_ads_text));

        // Ads; create data section

        StringBuilder stringBuilder = new StringBuilder();
        // Mobile and IP identifiers form the personalized list that fills $1. Device and client
        // identifiers are then appended to the same builder to make the full data list.
        stringBuilder.append(context.getString(StringResources.gdpr_ids_mobile)).append(", ").append(context.getString(StringResources.gdpr_ids_ip));
        String personalizedDataList = stringBuilder.toString();
        String personalizedText = context.getString(StringResources.gdpr_ads_pers_text).replace("$1", personalizedDataList);
        stringBuilder.append(", ").append(context.getString(StringResources.gdpr_ids_device));
        stringBuilder.append(", ").append(context.getString(StringResources.gdpr_ids_client));
        String totalDataList = stringBuilder.toString();

        String admob = context.getString(StringResources.gdpr_proc_admob);
        String face = context.getString(StringResources.gdpr_proc_face);
        String tappx = context.getString(StringResources.gdpr_proc_tappx);
        String infoList = admob + ", " + face + ", " + tappx;
        // The same processor text is shown under both ad items.
        String extraText = context.getString(StringResources.gdpr_proc_text).replace("$1", infoList);

        ConsentItemView itemView = pageViews.createDetailedItem(StringResources.gdpr_ads_pers_title, personalizedText, totalDataList, extraText, 18);
        // Both ad items take their starting state from the current flags, before any listener is
        // attached.
        itemView.setChecked(consents[ConsentType.ADS_PERS.ordinal()]);
        layout.addView(itemView);

        layout.addView(pageViews.createDivider());

        stringBuilder = new StringBuilder();
        // The non-personalized text and its data list use only the device and IP identifiers.
        stringBuilder.append(context.getString(StringResources.gdpr_ids_device)).append(", ").append(context.getString(StringResources.gdpr_ids_ip));
        String basicText = context.getString(StringResources.gdpr_ads_npers_text).replace("$1", stringBuilder.toString());
        String basicDataList = stringBuilder.toString();

        adsNpersSwitch = pageViews.createDetailedItem(StringResources.gdpr_ads_npers_title, basicText, basicDataList, extraText, 18);
        adsNpersSwitch.setChecked(consents[ConsentType.ADS_NPERS.ordinal()]);
        layout.addView(adsNpersSwitch);

        // Cross-wired listeners keep the ad items exclusive: checking either one unchecks the
        // other.
        itemView.setOnCheckedChangeListener(new AdsPersListener(this));
        adsNpersSwitch.setOnCheckedChangeListener(new AdsNpersListener(this, itemView));

        return layout;
    }

    /**
     * @return the newly created crash and stats text view.
     */
    private View buildCrashPage() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(pageViews.createTitleView(StringResources.gdpr_crash_title));

        // Crash and stats section
        String sep = context.getString(StringResources.gdpr_ids_ip);
        String extra = context.getString(StringResources.gdpr_ids_usage);
        // The crash item's data list is the IP identifier plus usage data.
        String dataList = sep + ", " + extra;
        String infoList = context.getString(StringResources.gdpr_crash_bugsnag);

        ConsentItemView crash = pageViews.createItem(StringResources.gdpr_crash_title2, StringResources.gdpr_crash_text, dataList, infoList, 12);
        crash.setChecked(consents[ConsentType.CRASH.ordinal()]);
        crash.setOnCheckedChangeListener(new CrashListener(this));
        layout.addView(crash);
        return layout;
    }

    /**
     * @return the newly created mail consent text view.
     */
    private View buildMailPage() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(pageViews.createTitleView(StringResources.gdpr_mails_title2));

        // Mail section
        String infoHead = context.getString(StringResources.gdpr_mail_text);
        String infoTail = context.getString(StringResources.gdpr_mail_time);
        String infoList = infoHead + TimeStrings.spaceInText + infoTail;

        String mailData = context.getString(StringResources.gdpr_mail_data);
        String myData = context.getString(StringResources.gdpr_my_data);

        String email_text = context.getString(StringResources.gdpr_mail_time2);
        ConsentItemView itemMail = pageViews.createItemWithText(StringResources.gdpr_mail_title, infoList, mailData, myData, email_text);
        itemMail.setChecked(consents[ConsentType.MAIL.ordinal()]);
        itemMail.setOnCheckedChangeListener(new MailListener(this));
        layout.addView(itemMail);

        return layout;
    }

    final void showConfirmDialog() {
        // The message needs savedConsents, so this belongs to editing flows. The dialog can't be
        // cancelled, so the user must press accept or cancel; SaveListener saves and closes the
        // wizard on button 0.
        String message = buildChangeSummary();
        Dialog dialog = DialogFactory.showStringNeutralDialog(context, 0, message, StringResources.btn_accept, StringResources.btn_cancel, new SaveListener(this));

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private String buildChangeSummary() {
        // Compares current flags with the editing snapshot from ADS_PERS's ordinal onward, so no
        // type with a lower ordinal is ever listed. The first loop collects titles switched on and
        // the second titles switched off. The boolean flags put the delimiter only between names.
        final String delim = "," + TimeStrings.spaceInText;
        StringBuilder stringBuilder = new StringBuilder();
        boolean isChange = false;
        for(int i = ConsentType.ADS_PERS.ordinal(); i<consents.length; i++) {
            if(consents[i] && !savedConsents[i]) {
                if(!isChange) isChange = true;
                else stringBuilder.append(delim);
                stringBuilder.append(context.getString(ConsentStore.titleIds[i]));
            }
        }
        StringBuilder stringBuilder2 = new StringBuilder();
        boolean isChange2 = false;
        for(int i = ConsentType.ADS_PERS.ordinal(); i<consents.length; i++) {
            if(!consents[i] && savedConsents[i]) {
                if(!isChange2) isChange2 = true;
                else stringBuilder2.append(delim);
                stringBuilder2.append(context.getString(ConsentStore.titleIds[i]));
            }
        }

        // Example: saved ADS_PERS on and MAIL off, current ADS_PERS off and MAIL on. This gives
        // the heading, then a "-" line with the added text naming MAIL's title, then a "-" line
        // with the removed text naming ADS_PERS's title. With no differences, the none text
        // follows the heading.
        String nline = "\n";
        String prep = context.getString(StringResources.btn_changes);
        StringBuilder str = new StringBuilder(prep);
        if(!isChange2 && !isChange)
            str.append(nline).append(context.getString(StringResources.alarm_copy_none));
        else {
            if(isChange)
                str.append(nline).append("-").append(context.getString(StringResources.consents_change_added).replace("$1",stringBuilder.toString()));
            if(isChange2)
                str.append(nline).append("-").append(context.getString(StringResources.consents_change_removed).replace("$1",stringBuilder2.toString()));
        }
        return str.toString();
    }

    void setConsent(ConsentType consent, boolean value) {
        // Changes one in-memory flag by ordinal; the store changes only through saveConsents.
        consents[consent.ordinal()] = value;
    }

    private boolean isConsented(ConsentType consent) {
        return consents[consent.ordinal()];
    }

}
