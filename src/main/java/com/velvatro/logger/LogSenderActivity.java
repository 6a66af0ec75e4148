package com.velvatro.logger;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.ArrayResourceIds;
import com.soldezo.alarmclock.lib.ColorResourceIds;
import com.soldezo.alarmclock.lib.DimenResourceIds;
import com.soldezo.alarmclock.lib.DrawableRes;
import com.soldezo.alarmclock.lib.LayoutIds;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.gdpr.ConsentIntroDialog;
import com.soldezo.alarmclock.lib.gdpr.ConsentStore;
import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.media.PlayerError2;
import com.velvatro.tracking.TrackedActivity;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.FontLoader;
import com.velvatro.util.NotificationHelper;
import com.velvatro.util.PreferencesHelper;
import com.velvatro.views.TextButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Activity explaining an error to the user, opened from an error notification
 * 
 */
public class LogSenderActivity extends TrackedActivity {

    /**
     * Errorcode with which we were displayed. We need to save it to shared
     * preferences so as not to display the message again in future
     */
    private int errorId;
    /**
     * View with text explaining the error
     */
    private TextView detailsText;

    /**
     * Button which opens the detailsText view
     */
    private TextButton detailsButton;

    /**
     * Reference to shared preferences
     */
    private SharedPreferences preferences;

    /**
     * Spinner in which you can select extent of further notifications
     */
    private Spinner spinner;

    /**
     * Last value that user selected in the spinner. Not necessarily the current
     * one
     */
    private int notifsOption;

    /**
     * Error ID used when the intent does not carry one
     */
    private final int reserved = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	Logger.log("LogSender create");
	preferences = PreferencesHelper.getPreferences(this);
	Intent intent = getIntent();
	// Intents without a time extra show the current time.
	long time = intent.getLongExtra("TIME", System.currentTimeMillis());

	// The extra holds an ErrorIDs ordinal. When it is missing, the value falls back to 0, which is
	// UNKNOWN.
	errorId = intent.getIntExtra("ERR_ID", reserved);
	// The option is stored as a string and parsed into an index. The same index is the spinner
	// position and the value that finish() compares against.
	notifsOption = Integer.valueOf(preferences.getString(
		getString(StringResources.log_sender_notifs_key),
		getString(StringResources.log_sender_notifs_def)));
	setContentView(buildView(time));
    }

    private View buildView(long time) {
	Resources r = getResources();
	LinearLayout l = new LinearLayout(this);
	l.setOrientation(LinearLayout.VERTICAL);
	l.setPadding(6, 6, 6, 6);

	int buttonTextSize = r
		.getDimensionPixelSize(DimenResourceIds.topmenu_button_size);
	int buttonMargin = r
		.getDimensionPixelSize(DimenResourceIds.topmenu_button_margin);
	int buttonPadding = r
		.getDimensionPixelSize(DimenResourceIds.topmenu_button_padding);

	RelativeLayout topMenu = new RelativeLayout(this);
	TextView titleView = new TextView(this);

	titleView.setId(DeviceUtils.generateId());
	titleView.setText(StringResources.log_sender_title);
	titleView.setTextColor(r.getColor(ColorResourceIds.topmenu_title));
	titleView.setTypeface(FontLoader.getDefaultTypeface(this));
	titleView.setPadding(buttonPadding, buttonPadding, buttonPadding,
		buttonPadding);
	titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
		r.getDimensionPixelSize(DimenResourceIds.topmenu_title_size));
	titleView.setGravity(Gravity.CENTER);
	LayoutParams params = new LayoutParams(DeviceUtils.NOT_SET,
		DeviceUtils.NOT_SET);
	params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	topMenu.addView(titleView, params);

	SimpleDateFormat format = (SimpleDateFormat) DateFormat
		.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
	// Takes the locale's short date-time pattern and removes each 'y' together with any non-letter
	// separators directly before it. For example, "M/d/yy h:mm a" becomes "M/d h:mm a".
	String dateFormat = format.toPattern();
	// strip the year from the pattern
	dateFormat = dateFormat.replaceAll("[^\\p{Alpha}]*y", "");
	format.applyPattern(dateFormat);
	TextView subtitleView = new TextView(this);
	subtitleView.setText(format.format(new Date(time)));
	subtitleView.setTypeface(FontLoader.getDefaultTypeface(this));
	subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
	subtitleView.setPadding(buttonPadding * 2, buttonPadding, buttonPadding * 2,
		buttonPadding);
	params = new LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
	params.leftMargin = buttonMargin;
	params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	// Baseline alignment keeps the date text on the same line as the title.
	params.addRule(RelativeLayout.ALIGN_BASELINE, titleView.getId());
	topMenu.addView(subtitleView, params);

	// The stored int indexes ErrorIDs directly, so it must be a valid ordinal.
	ErrorIDs errorId = ErrorIDs.values()[this.errorId];
	// Errors the user can fix on their own get no send button.
	if (canSend(errorId)) {
	    TextButton saveButton = new TextButton(this);
	    saveButton.setText(StringResources.log_sender_send);
	    saveButton.setTypeface(FontLoader.getDefaultTypeface(this));
	    saveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
		    buttonTextSize);
	    saveButton.setPadding(buttonPadding * 2, buttonPadding,
		    buttonPadding * 2, buttonPadding);
	    saveButton.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
		    sendLog();
		}
	    });
	    params = new LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
	    params.rightMargin = buttonMargin;
	    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    params.addRule(RelativeLayout.ALIGN_BASELINE, titleView.getId());
	    topMenu.addView(saveButton, params);
	}

	l.addView(topMenu);

	View divider = new View(this);
	divider.setBackgroundColor(r.getColor(ColorResourceIds.main_list_divider));
	l.addView(divider, new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, 1));

	TextView primaryText = new TextView(this);
	primaryText.setTextSize(26);
	primaryText.setText(getErrorTitle(errorId));
	primaryText.setGravity(Gravity.CENTER);
	l.addView(primaryText, new LinearLayout.LayoutParams(
		DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET));

	ScrollView s = new ScrollView(this);
	s.setPadding(5, 10, 5, 10);
	LinearLayout details = new LinearLayout(this);
	details.setOrientation(LinearLayout.VERTICAL);
	TextView text = new TextView(this);
	text.setTextSize(18);
	text.setText(getFixText(errorId));
	details.addView(text);

	// -1 means there are no details. The button and the hidden text exist only otherwise, so
	// toggleDetails() is reachable only when detailsText has been created.
	if (getDetailsText(errorId) != -1) {
	    detailsButton = new TextButton(this);
	    detailsButton.setText(StringResources.log_sender_details);
	    detailsButton.setTextSize(15);
	    detailsButton.setPadding(0, 10, 0, 5);
	    detailsButton.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
		    toggleDetails();
		}
	    });
	    details.addView(detailsButton);

	    detailsText = new TextView(this);
	    detailsText.setTextSize(16);
	    detailsText.setText(getDetailsText(errorId));
	    detailsText.setVisibility(View.GONE);
	    details.addView(detailsText);
	}
	s.addView(details);

	// Height 0 with weight 1 gives the scroll view all the space left by the header, divider,
	// title, info text and spinner.
	l.addView(s, new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, 0,
		1.0f));

	TextView info = new TextView(this);
	info.setTextSize(14);
	info.setText(StringResources.log_sender_dont_show_info);
	l.addView(info);

	spinner = new Spinner(this);

	ArrayAdapter<CharSequence> adapter = ArrayAdapter
		.createFromResource(this, ArrayResourceIds.log_sender_notifs_options,
			LayoutIds.spinner_field);
	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	spinner.setAdapter(adapter);
	// Shows the stored option; finish() saves the spinner choice only when it differs from this
	// value.
	spinner.setSelection(this.notifsOption);
	l.addView(spinner, DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
	return l;
    }

    final void toggleDetails() {
	if (detailsText.getVisibility() == View.GONE) {
	    detailsText.setVisibility(View.VISIBLE);
	} else {
	    detailsText.setVisibility(View.GONE);
	}
    }

    final void sendLog() {
	// Without earlier consent, the log is sent only when the user picks button 0 in the consent
	// dialog, and the consent is then recorded.
	if (ConsentStore.getInstance(this).hasMailConsent()) {
	    sendLogNow();
	} else {
	    new ConsentIntroDialog(this, new ButtonClickListener() {

		@Override
		public void onButtonClick(ButtonDialog caller, int id) {
		    if (id == 0) {
			sendLogNow();
			ConsentStore.getInstance(LogSenderActivity.this).setMailConsent();
		    }
		}
	    }).show();
	}
    }

    final void sendLogNow() {
	// The activity closes only once sending has finished, and closing goes through finish(), which
	// saves the preferences.
	LoggerSender.send(this, new LoggerSender.OnSendFinishedListener() {
	    @Override
	    public void onSendFinished() {
		finish();
	    }
	});
    }

    @Override
    public void finish() {
	// Closing saves two things: the "don't show again" bit for this error and a changed
	// notification option.
	Editor edit = preferences.edit();
	// UNKNOWN (0) is never marked, so it keeps showing under option 1. Other errors set the bit at
	// their ordinal; for example, MUSIC_FILE_CORRUPTED (6) sets 1 << 6 = 64.
	if (errorId != 0) {
	    String errorKey = getString(StringResources.log_sender_not_showing_key);
	    int disabledErrors = preferences.getInt(errorKey, 0);
	    disabledErrors |= 1 << errorId;
	    edit.putInt(errorKey, disabledErrors);
	}
	// ArrayAdapter item ids equal positions, so this is the selected option index.
	int option = (int) spinner.getSelectedItemId();
	if (option != notifsOption) {
	    edit.putString(getString(StringResources.log_sender_notifs_key), option + "");
	}
	// commit() writes synchronously, before the activity goes away.
	edit.commit();
	super.finish();
    }

    /**
     * Returns value for main title based on errorCode
     * 
     * @param errorCode
     *            identifier of the error to be displayed
     * @return ID of a string resource
     */
    private int getErrorTitle(ErrorIDs errorCode) {
	// The default also covers MUSICS_FIRST and any constant without a case.
	int title = StringResources.error_unknown;

	switch (errorCode) {
	case UNKNOWN:
	case DESCRIPTION:
	    title = StringResources.error_unknown;
	    break;
	case DATABASE_LOADING:
	    title = StringResources.error_database;
	    break;
	case MUSIC_UNKNOWN:
	case MUSIC_FILE_DOESNT_EXITS:
	case MUSIC_FILE_CORRUPTED:
	case MUSIC_FILE_NO_READ_PERM:
	case MUSIC_ERROR_19:
	case MUSIC_ERROR_100:
	case MUSIC_RINGTONE_MUSIC_ERROR:
	case MUSIC_EMERGENCY_MUSIC_ERROR:
	case MUSIC_PLAYLIST_EMPTY:
	    title = StringResources.error_music;
	    break;
	case MUSIC_SDCARD_UNMOUNTED:
	    title = StringResources.error_sdcard;
	    break;
	case MUSIC_INTERNET_PROBLEM:
	    title = StringResources.error_internet;
	    break;
	}

	return title;
    }

    /**
     * Returns value for main fix text based on errorCode
     * 
     * @param errorCode
     *            identifier of the error to be displayed
     * @return ID of a string resource
     */
    private int getFixText(ErrorIDs errorCode) {
	// Errors without a specific fix fall back to asking the user to send the log.
	int title = StringResources.fix_sendlog;

	switch (errorCode) {
	case MUSIC_FILE_DOESNT_EXITS:
	case MUSIC_FILE_CORRUPTED:
	case MUSIC_PLAYLIST_EMPTY:
	    title = StringResources.fix_music;
	    break;
	case MUSIC_FILE_NO_READ_PERM:
	case MUSIC_ERROR_19:
	case MUSIC_ERROR_100:
	    title = StringResources.fix_restart;
	    break;
	case MUSIC_SDCARD_UNMOUNTED:
	    title = StringResources.fix_sdcard;
	    break;

	case MUSIC_INTERNET_PROBLEM:
	    title = StringResources.fix_internet;
	}

	return title;
    }

    /**
     * Returns whether we can send the report in case of given error
     * 
     * @param errorCode
     *            identifier of the error to be displayed
     * @return true if the error is reportable
     */
    private boolean canSend(ErrorIDs errorCode) {
	// Only errors with a fix on the user's side are excluded; all others, including UNKNOWN, can
	// be reported.
	boolean send = true;

	switch (errorCode) {
	case MUSIC_FILE_DOESNT_EXITS:
	case MUSIC_FILE_CORRUPTED:
	case MUSIC_FILE_NO_READ_PERM:
	case MUSIC_SDCARD_UNMOUNTED:
	case MUSIC_INTERNET_PROBLEM:
	case MUSIC_ERROR_19:
	case MUSIC_ERROR_100:
	case MUSIC_PLAYLIST_EMPTY:
	    send = false;
	    break;
	}

	return send;
    }

    /**
     * Returns value for main details text based on errorCode
     * 
     * @param errorCode
     *            identifier of the error to be displayed
     * @return ID of a string resource or -1 if no details should be displayed
     */
    private int getDetailsText(ErrorIDs errorCode) {
	// -1 is the "no details" value that buildView checks for.
	int title = -1;

	switch (errorCode) {
	case MUSIC_FILE_DOESNT_EXITS:
	    title = StringResources.error_details_nofile;
	    break;
	case MUSIC_FILE_CORRUPTED:
	    title = StringResources.error_details_corrupted;
	    break;
	case MUSIC_FILE_NO_READ_PERM:
	case MUSIC_ERROR_100:
	    title = StringResources.error_details_restart;
	    break;
	case MUSIC_ERROR_19:
	    title = StringResources.error_details_restart;
	    break;
	case MUSIC_RINGTONE_MUSIC_ERROR:
	case MUSIC_EMERGENCY_MUSIC_ERROR:
	    title = StringResources.error_details_emergency;
	    break;
	case MUSIC_PLAYLIST_EMPTY:
	    title = StringResources.error_details_list_empty;
	    break;
	}

	return title;
    }

    /**
     * Shows the {@link LogSenderActivity} for a given music playback error
     * 
     * @param context
     *            useful for creating gui
     * @param error
     *            enum of the playback error
     */
    public static void showForSource(Context context, PlayerError2 error) {
	// PlayerError2 ordinal n maps to ErrorIDs ordinal 4 + n, so 0 gives MUSIC_UNKNOWN and 2 gives
	// MUSIC_FILE_CORRUPTED. Both enums must keep matching order.
	ErrorIDs errorID = ErrorIDs.values()[ErrorIDs.MUSICS_FIRST.ordinal() + 1
		+ error.ordinal()];
	showError(context, errorID);
    }

    /**
     * Notifies user that an unknown error has occurred
     * 
     * @param context
     *            useful for creating gui
     */
    public static void showUnknownError(Context context) {
	showError(context, ErrorIDs.UNKNOWN);
    }

    /**
     * Shows the {@link LogSenderActivity} as a response to given error
     * 
     * @param context
     *            useful for creating gui
     * @param errorId
     *            identifier of the error
     */
    public static void showError(Context context, ErrorIDs errorId) {
	boolean show = false;
	SharedPreferences preferences = PreferencesHelper
		.getPreferences(context);

	// Option 0 always notifies. Option 1 notifies only errors whose bit is not yet set. Any other
	// option never notifies.
	switch (Integer
		.valueOf(preferences.getString(
			context.getString(StringResources.log_sender_notifs_key),
			context.getString(StringResources.log_sender_notifs_def)))) {
	case 0:
	    show = true;
	    break;
	case 1:
	    int mask = preferences.getInt(
		    context.getString(StringResources.log_sender_not_showing_key), 0);
	    int errorBit = 1 << errorId.ordinal();
	    // True unless this error's bit is set; for example, a mask of 64 hides only
	    // MUSIC_FILE_CORRUPTED (bit 6).
	    show = (mask & errorBit) != errorBit;
	    break;
	}

	if (show) {
	    Resources resources = context.getResources();

	    Intent intent = new Intent(context, LogSenderActivity.class);
	    intent.putExtra("TIME", System.currentTimeMillis());
	    intent.putExtra("ERR_ID", errorId.ordinal());
	    intent.setAction(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);
	    // FLAG_CANCEL_CURRENT replaces an earlier pending intent with request code 0, so the new
	    // error id and time are delivered.
	    PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
		    intent, PendingIntent.FLAG_CANCEL_CURRENT);
	    String contentText = resources
		    .getString(StringResources.log_sender_note_contexttext);
	    Notification notification = NotificationHelper.buildNotification(
		    context, contentIntent, resources
			    .getString(StringResources.log_sender_note_contenttile),
		    contentText, 0, DrawableRes.ic_error);
	    // The notification is removed once the user taps it.
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;

	    NotificationManager manager = (NotificationManager) context
		    .getSystemService(Context.NOTIFICATION_SERVICE);
	    // The id is fixed at 100, so a newer error notification replaces the previous one instead
	    // of stacking.
	    manager.notify(100, notification);
	}
    }

    /**
     * Enums for each possible error type
     * WARNING: DO NOT CHANGE THE ORDER AS THEY ARE
     */
    public enum ErrorIDs {
	/**
	 * Ordinals are saved as bit positions in preferences, sent in intents and derived from
	 * PlayerError2 through MUSICS_FIRST. Reordering or inserting constants therefore changes the
	 * meaning of saved data. The 15 constants fit in the int mask.
	 */
	UNKNOWN, DATABASE_LOADING, DESCRIPTION,

	/**
	 * Marker only; the music errors begin right after it.
	 */
	MUSICS_FIRST,

	MUSIC_UNKNOWN,

	MUSIC_FILE_DOESNT_EXITS, //file does not exist
	MUSIC_FILE_CORRUPTED, //file corrupted
	MUSIC_FILE_NO_READ_PERM, //no permission to read the file
	MUSIC_SDCARD_UNMOUNTED, //SD card no longer mounted
	MUSIC_INTERNET_PROBLEM, //Failed to establish remote connection
	MUSIC_ERROR_19, //unknown error 19
	MUSIC_ERROR_100, //unknown error 100

	MUSIC_RINGTONE_MUSIC_ERROR,
	MUSIC_EMERGENCY_MUSIC_ERROR,
	MUSIC_PLAYLIST_EMPTY //playlist is empty
    }

}
