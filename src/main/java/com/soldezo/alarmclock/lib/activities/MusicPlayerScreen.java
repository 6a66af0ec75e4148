/*
 * Shows the screen for a playing alarm sound and runs the playback session behind it. onCreate
 * reads the sound description and display texts from the launching intent and builds the views. It
 * then starts and binds MusicService and registers with the alarm receiver; once the binder
 * arrives, onMusicServiceReady asks the service to play and ties the player's play and pause
 * callbacks to the status and title texts. The exit button, an incoming alarm and back in test
 * mode all end in finish, which releases the player, undoes both bindings, stops the service and
 * opens ExiterMusicPlayer. Player failures reach onError, which fills a hidden log panel and may
 * rewrite the alarm's stored sound.
 */
package com.soldezo.alarmclock.lib.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldezo.alarmclock.lib.ColorResourceIds;
import com.soldezo.alarmclock.lib.DimenResourceIds;
import com.soldezo.alarmclock.lib.DrawableRes;
import com.soldezo.alarmclock.lib.LocaleContextWrapper;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.soldezo.alarmclock.lib.services.AlarmReceiverConnection;
import com.soldezo.alarmclock.lib.services.AlarmStartListener;
import com.soldezo.alarmclock.lib.services.MusicService;
import com.soldezo.alarmclock.lib.services.MusicServiceBinder;
import com.velvatro.alarm.tracking.MusicScreenEvent;
import com.velvatro.alarm.tracking.MusicScreenTracker;
import com.velvatro.logger.LogSenderActivity;
import com.velvatro.logger.Logger;
import com.velvatro.media.AudioUtils;
import com.velvatro.media.MusicPlayer;
import com.velvatro.media.PlaybackListener2;
import com.velvatro.media.PlayerError2;
import com.velvatro.media.PlayerErrorListener2;
import com.velvatro.tracking.TrackedActivity;
import com.velvatro.tracking.TrackingHub;
import com.velvatro.util.DeviceChecker;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.FontLoader;
import com.velvatro.util.NotificationHelper;
import com.velvatro.util.PreferencesHelper;
import com.velvatro.views.TextButton;

/**
 * onAlarm is called through the alarm receiver connection, and onError receives player failures.
 */
public class MusicPlayerScreen extends TrackedActivity implements
        AlarmStartListener, PlayerErrorListener2 {

    /**
     * Intent extra key that createIntent writes the launch source under; onCreate reads it back
     * with default 0 for the tracker.
     */
    private static String startedFromExtra = "startedFrom";
    /**
     * Static, so code outside this instance can tell whether a music screen is live. It is set at
     * the end of onCreate and cleared in finish, and onStop checks it so that a stop caused by
     * finishing posts no notification.
     */
    public static boolean screenActive = false;

    TextView logText;
    LinearLayout logLayout;
    TextView timeText;
    TextView statusText;

    MusicPlayer player;
    MusicService musicService;
    /**
     * musicService stays null until onServiceConnected runs, and playback starts only from this
     * callback, so player is also null until the service is connected.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            musicService = ((MusicServiceBinder) binder).getService();
            onMusicServiceReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicService = null;
        }
    };

    TextButton prevButton;
    TextButton nextButton;

    private String musicInfo;
    boolean testMode;
    long alarmId;
    SharedPreferences prefs;
    private boolean overrideVolume;
    private boolean notifyOnStop;
    AlarmReceiverConnection alarmReceiver;
    private MusicScreenTracker screenTracker;

    /**
     * The intent built here carries only the launch source. With MUSIC, TEST, ALARM, SMALL and
     * TIME absent, onCreate uses the default alarm sound title, test mode off, alarm id -1 and
     * empty texts.
     */
    public static Intent createIntent(Context c, int startedFrom) {
        Intent i = new Intent(c, MusicPlayerScreen.class);
        i.putExtra(startedFromExtra, startedFrom);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("MusicPlayingScreen onCreate");

        Intent i = getIntent();
        // This description drives playback and isSnoozeSound, and onError splits it on '|'. When
        // the extra is missing, the default alarm sound title from AudioUtils is used instead.
        musicInfo = i.getStringExtra("MUSIC");
        if (musicInfo == null) {
            Logger.log("MusicPlayingScreen music info = null");
            Logger.log("extras " + (i.getExtras() == null ? "null" : "not null"));
            musicInfo = AudioUtils.getAlarmSoundTitle(this);
        }

        testMode = i.getBooleanExtra("TEST", false);
        // -1 means no stored alarm; onError rewrites an alarm record only when this is not -1.
        alarmId = i.getLongExtra("ALARM", -1);
        String smallText = i.getStringExtra("SMALL");
        if (smallText == null) {
            smallText = "";
        }
        String timeTextValue = i.getStringExtra("TIME");
        if (timeTextValue == null) {
            timeTextValue = "";
        }
        prefs = PreferencesHelper.getPreferences(this);
        // The default comes from a string resource holding an integer, and any nonzero value means
        // true: "1" gives true, "0" gives false.
        overrideVolume = prefs.getBoolean(getString(StringResources.override_volume_key),
                Integer.valueOf(getString(StringResources.override_volume_def)) != 0);
        notifyOnStop = prefs.getBoolean(getString(StringResources.notif_alarm_on_key),
                Integer.valueOf(getString(StringResources.notif_alarm_on_def)) != 0);
        buildLayout(smallText, timeTextValue, isSnoozeSound(musicInfo));
        if (overrideVolume) {
            Toast.makeText(this, StringResources.override_enabled_text, Toast.LENGTH_LONG).show();
        }
        MusicService.acquireLock(this);

        boolean blockedByDefault = true;
        // The same integer-string rule applies here: "0" means headphones are not blocked by
        // default.
        if (Integer.valueOf(getString(StringResources.headphones_block_def)) == 0) {
            blockedByDefault = false;
        }

        boolean blocked = prefs.getBoolean(getString(StringResources.headphones_block_key),
                blockedByDefault);

        // One intent both starts and binds the service, so the HEADPHONES_BLOCK extra, added only
        // when blocking is on, goes with both calls. Because the service is also started, it keeps
        // running beyond the binding until finish calls stopService.
        Intent serviceIntent = new Intent(this, MusicService.class);
        if (blocked) {
            serviceIntent.putExtra("HEADPHONES_BLOCK", true);
        }
        startService(serviceIntent);
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Registers this activity for alarm callbacks; finish unregisters it and unbinds this
        // connection.
        alarmReceiver = AlarmReceiverConnection.bindTo(this, this);

        screenActive = true;
        if (TrackingHub.isEnabled()) {
            // The last argument is true only when the user's headphone setting differs from the
            // default. For example, default blocked (true) with the setting off (false) gives true
            // ^ false = true.
            screenTracker = new MusicScreenTracker(i.getIntExtra(startedFromExtra, 0), musicInfo,
                    blockedByDefault ^ blocked);
        }
    }

    /**
     * Reads the sound type from the first character: the char widens to its code and 48 is
     * subtracted. '3' (51) gives 3 and true, while '5' (53) gives 5 and false. An empty string
     * throws on charAt(0).
     */
    private static boolean isSnoozeSound(String song) {
        int musicTypeInt = Integer.valueOf(song.charAt(0)) - 48;
        return (musicTypeInt == 3);
    }

    /**
     * Builds the view tree in code on a RelativeLayout. The title row holds the exit button, then
     * come a one-pixel divider and the two intent texts stacked below it. The centred status and
     * title texts are filled by the playback listener, a hidden log panel sits at the bottom, and
     * previous/next buttons appear only for snooze sounds.
     */
    private void buildLayout(String smallText, String timeTextValue, boolean snoozeSound) {
        Resources r = getResources();
        RelativeLayout rootView = new RelativeLayout(this);

        int buttonPadding = r
                .getDimensionPixelSize(DimenResourceIds.topmenu_button_padding);

        TextView titleView = new TextView(this);
        titleView.setId(DeviceUtils.generateId());
        titleView.setText(StringResources.snooze_screen_title);
        titleView.setTextColor(r
                .getColor(com.soldezo.alarmclock.lib.ColorResourceIds.topmenu_title));
        titleView.setTypeface(FontLoader.getDefaultTypeface(this));
        titleView.setPadding(buttonPadding, buttonPadding, buttonPadding,
                buttonPadding);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r
                .getDimensionPixelSize(DimenResourceIds.topmenu_title_size));
        titleView.setGravity(Gravity.CENTER);

        // One params variable is reassigned for every child, and each view gets a fresh object
        // before addView, because rules added to a params object stay on it.
        android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);

        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootView.addView(titleView, lp);

        TextButton exitButton = new TextButton(this);
        exitButton.setText(StringResources.btn_exit);
        exitButton.setTypeface(FontLoader.getDefaultTypeface(this));
        exitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, r
                .getDimensionPixelSize(DimenResourceIds.topmenu_button_size));
        exitButton.setPadding(buttonPadding * 2,
                buttonPadding, buttonPadding * 2, buttonPadding);

        exitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissSnooze();
            }
        });
        lp = new RelativeLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
        lp.rightMargin = r
                .getDimensionPixelSize(DimenResourceIds.topmenu_button_margin);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Aligns the exit button's text baseline with the title, so both read on one line while
        // the title stays centred.
        lp.addRule(RelativeLayout.ALIGN_BASELINE, titleView.getId());

        rootView.addView(exitButton, lp);

        View line = new View(this);
        line.setBackgroundColor(r.getColor(ColorResourceIds.main_list_divider));
        line.setId(DeviceUtils.generateId());
        // The 1-pixel height makes the thin divider under the title. It needs its own id because
        // smallTextView is placed BELOW it.
        lp = new RelativeLayout.LayoutParams(DeviceUtils.NO_VALUE, 1);
        lp.addRule(RelativeLayout.BELOW, titleView.getId());
        rootView.addView(line, lp);

        TextView smallTextView = new TextView(this);
        // setTextSize without a unit is in sp, unlike the title and exit button, which use pixel
        // sizes from resources.
        smallTextView.setTextSize(26);
        smallTextView.setTypeface(FontLoader.getDefaultTypeface(this));
        smallTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        smallTextView.setId(DeviceUtils.generateId());
        smallTextView.setText(smallText);
        lp = new RelativeLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.BELOW, line.getId());
        rootView.addView(smallTextView, lp);

        TextView bigTextView = new TextView(this);
        bigTextView.setTextSize(50);
        bigTextView.setTypeface(FontLoader.getDefaultTypeface(this));
        bigTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        bigTextView.setId(DeviceUtils.generateId());
        bigTextView.setText(timeTextValue);

        lp = new RelativeLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.BELOW, smallTextView.getId());
        rootView.addView(bigTextView, lp);

        timeText = new TextView(this);
        timeText.setTextSize(32);
        timeText.setTypeface(FontLoader.getDefaultTypeface(this));
        timeText.setGravity(Gravity.CENTER_HORIZONTAL);
        timeText.setId(DeviceUtils.generateId());

        lp = new RelativeLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
        // timeText is centred in the whole screen, and statusText is placed ABOVE it by its
        // generated id.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp.topMargin = 15;
        rootView.addView(timeText, lp);

        statusText = new TextView(this);
        statusText.setTextSize(20);
        statusText.setTypeface(FontLoader.getDefaultTypeface(this));
        statusText.setGravity(Gravity.CENTER_HORIZONTAL);
        statusText.setId(DeviceUtils.generateId());

        lp = new RelativeLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ABOVE, timeText.getId());
        rootView.addView(statusText, lp);

        logLayout = new LinearLayout(this);
        logLayout.setOrientation(LinearLayout.VERTICAL);
        // The log panel starts hidden and is shown by the first appendLog call from onError.
        logLayout.setVisibility(View.GONE);

        lp = new RelativeLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);

        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootView.addView(logLayout, lp);

        TextView logTitle = new TextView(this);
        logTitle.setText(StringResources.snooze_log_title);
        logTitle.setTypeface(FontLoader.getDefaultTypeface(this));
        logTitle.setTextSize(20);
        logLayout.addView(logTitle);

        ScrollView sv = new ScrollView(this);
        // A fixed 140-pixel height keeps a long error log scrollable instead of pushing the other
        // views aside.
        logLayout.addView(sv, new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, 140));

        logText = new TextView(this);
        logText.setTypeface(FontLoader.getDefaultTypeface(this));
        sv.addView(logText);

        // prevButton and nextButton are created only here, so they stay null for other sound
        // types; onError checks them for null before hiding them.
        if (snoozeSound) {
            prevButton = new TextButton(this);
            prevButton.setText(StringResources.btn_prev);
            prevButton.setTextSize(26);
            prevButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    previousTrack();
                }
            });
            lp = new RelativeLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.bottomMargin = 180;
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rootView.addView(prevButton, lp);

            nextButton = new TextButton(this);
            nextButton.setText(StringResources.btn_next);
            nextButton.setTextSize(26);
            nextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    nextTrack();
                }
            });
            lp = new RelativeLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
            lp.bottomMargin = 180;
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rootView.addView(nextButton, lp);

        }

        setContentView(rootView);
    }

    /**
     * Runs from the binder callback once musicService is set. The service plays musicInfo with the
     * volume-override flag and this activity as third argument. The player it returns gets a
     * listener that shows the playing or preparing text with the current title, and start is
     * called only after that listener is set.
     */
    final void onMusicServiceReady() {
        Logger.log("MusicPlayingSCreen afterServiceConnected");
        musicService.playSound(musicInfo, overrideVolume, MusicPlayerScreen.this);
        player = musicService.getPlayer();
        player.setPlaybackListener(new PlaybackListener2() {
            @Override
            public void onPlay() {
                statusText.setText(StringResources.snooze_playing_text);
                timeText.setText(player.getTitle());
            }

            @Override
            public void onPause() {
                statusText.setText(StringResources.snooze_preparing_text);
                timeText.setText(player.getTitle());
            }
        });
        player.start();
    }

    final void previousTrack() {
        player.pauseModule();
    }

    final void nextTrack() {
        player.startModule();
    }

    /**
     * Exit-button path. The OK click is reported once and the tracker cleared, so the onStop that
     * follows finish does not also report SCREEN_LEFT.
     */
    final void dismissSnooze() {
        if (screenTracker != null) {
            screenTracker.onOkClicked();
            screenTracker = null;
        }
        finish();
    }

    @Override
    protected void onStop() {
        // A notification is posted only when the screen is left while still active, not after
        // finish has cleared screenActive. It targets this class and carries the original extras.
        if (screenActive && notifyOnStop) {
            Bundle bundle = getIntent().getExtras();
            NotificationHelper.showNotificationForClass(this,
                    getClass(), getString(StringResources.notification_musicon_contentTitle),
                    getString(StringResources.notification_openapp_contentText),
                    DrawableRes.ic_alarm_on, 1, bundle);
        }
        if (screenTracker != null) {
            screenTracker.onAction(MusicScreenEvent.SCREEN_LEFT);
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Id 1 matches the notification posted in onStop, so coming back to the screen removes it;
        // the alarm notification is then rebuilt from the database.
        if (notifyOnStop) {
            NotificationHelper.cancelNotification(this, 1);
            NotificationHelper.refreshAlarmNotification(this, AlarmDatabase.getInstance(this));
        }
    }

    /**
     * Shared exit path for the exit button, onAlarm and test-mode back. screenActive is cleared
     * first so onStop posts no notification, and the player is released. The music service and
     * alarm receiver are unbound in separate try blocks, so a failed unbind (unbindService throws
     * when not bound) does not skip the other. After stopService and super.finish,
     * ExiterMusicPlayer is opened; on supported devices it runs in a new, cleared task kept out of
     * recents.
     */
    @Override
    public void finish() {
        Logger.log("MusicPlayingScreen finish");
        screenActive = false;
        if (player != null) {
            player.release();
            player = null;
        }
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {
            Logger.logExceptionWithDetails(e, "MusicPlayingScreen finish error");
        }

        try {
            alarmReceiver.unregisterListener(this);
            unbindService(alarmReceiver);
        } catch (Exception e) {
            Logger.logExceptionWithDetails(e, "MusicPlayingScreen finish error");
        }

        stopService(new Intent(this, MusicService.class));
        super.finish();

        Intent i = new Intent(this, ExiterMusicPlayer.class);
        if (DeviceChecker.isSupportedDevice()) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        startActivity(i);
    }

    @Override
    public void onAlarm() {
        // An alarm reported through the receiver counts as a timeout for the tracker and ends the
        // screen.
        Logger.log("MusicPlayingScreen onAlarmReceived");
        if (screenTracker != null) {
            screenTracker.onTimeout();
            screenTracker = null;
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored unless in test mode
        if (testMode) {
            // In test mode, back counts as an OK click. super.onBackPressed then ends the activity
            // through the overridden finish.
            if (screenTracker != null) {
                screenTracker.onOkClicked();
                screenTracker = null;
            }
            super.onBackPressed();
        }
    }

    /**
     * Appends one line and makes the panel visible; text accumulates across calls.
     */
    private void appendLog(String logString) {
        logLayout.setVisibility(View.VISIBLE);
        logText.setText(logText.getText() + logString + "\n");
    }

    /**
     * Every error goes to the log panel. Only for playlist errors on a stored alarm outside test
     * mode are the track buttons hidden and the error screen shown. In that case, unless the error
     * is SDCARD_UNMOUNTED, ERROR_100 or ERROR_19, the alarm's snooze field is also replaced with
     * the sound title for the type in the fourth '|' field of musicInfo; "a|b|c|5" gives type 5.
     */
    @Override
    public void onError(PlayerError2 playerError, String details,
                        boolean playlistError) {
        appendLog(playerError.name() + ":\n  " + details);
        if (playlistError && alarmId != -1 && !testMode) {
            if (prevButton != null) {
                prevButton.setVisibility(View.INVISIBLE);
            }
            if (nextButton != null) {
                nextButton.setVisibility(View.INVISIBLE);
            }
            if (playerError != PlayerError2.SDCARD_UNMOUNTED && playerError != PlayerError2.ERROR_100
                    && playerError != PlayerError2.ERROR_19) {
                String soundTitle = AudioUtils.getSoundTitleForType(this,
                        Integer.valueOf(musicInfo.split("\\|")[3]));
                AlarmDatabase.getInstance(this).updateAlarmField(alarmId, "snooze", soundTitle);
            }

            LogSenderActivity.showForSource(this, playerError);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }
}
