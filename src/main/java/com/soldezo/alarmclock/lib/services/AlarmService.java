/*
 * Foreground alarm playback built on MusicService. Each start intent plays the chosen sound, then
 * sets start volume, vibration and an optional screen lock from the extras. Later volume changes
 * run on the Handler through three Runnables that call back in: VolumeStepRunnable raises the
 * initial volume one level at a time up to the player's maximum, VolumeRiseRunnable brings volume
 * back after tickVolume lowered it, and SilentVibrateRunnable starts vibration after a quiet
 * delay. targetVolume, currentVolume, riseScheduled and vibrateUntilMs are shared between these
 * callbacks and the start path. cleanup stops vibration and clears every pending callback.
 */
package com.soldezo.alarmclock.lib.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;

import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.soldezo.alarmclock.lib.screenlock.ScreenLockController;
import com.velvatro.logger.LogSenderActivity;
import com.velvatro.logger.Logger;
import com.velvatro.media.AudioUtils;
import com.velvatro.media.PlayerError2;
import com.velvatro.media.PlayerErrorListener2;
import com.velvatro.util.PreferencesHelper;
import com.velvatro.vibrate.VibrationManager;

public class AlarmService extends MusicService implements PlayerErrorListener2 {

    @Override
    protected void createBinder() {
        binder = new AlarmServiceBinder(this);
    }

    /**
     * From API 26 a service must be started in the foreground, which onCreate satisfies with
     * startForeground; older versions use a plain start.
     */
    @TargetApi(26)
    public static void startService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    private Handler handler;
    /**
     * Milliseconds between single-level steps while the initial volume climbs to maxVolume.
     */
    private long riseIntervalMs;
    /**
     * Set when a rise must begin once playback starts; handleIntent consumes it right after
     * soundPlayer.start.
     */
    private boolean initialRisePending;
    /**
     * Vibration-free time added in tickVolume, in ms; read from the intent only when vibrate is
     * on.
     */
    private long taskDurationMs;

    /**
     * Delay before VolumeRiseRunnable restores volume after tickVolume; with riseGradually it is
     * the delay per level instead.
     */
    private long taskRiseIntervalMs;
    private boolean tasksNoVibrate;

    /**
     * Level the initial rise has reached so far; stepVolume increments it and raiseVolume climbs
     * back to it.
     */
    private int targetVolume;
    private int currentVolume;
    private int taskVolume;
    private String soundName;
    boolean vibrate;
    /**
     * True while a VolumeRiseRunnable is pending; stepVolume then advances targetVolume without
     * applying it, so a lowered task volume is not overridden.
     */
    private boolean riseScheduled;

    private boolean headphonesPlugged;
    private boolean tasksEnabled;
    private boolean riseGradually;
    private boolean initialEnabled;
    private boolean paused;
    private int maxVolume;

    ScreenLockController quitBlock;

    public AlarmService() {
        super();
        riseScheduled = false;
        handler = new Handler();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(2, new Notification());
        }
    }

    /**
     * Wall-clock end of the quiet period before vibration; 0 means none is pending, and only then
     * does handleIntent start vibrating at once.
     */
    long vibrateUntilMs = 0;

    @Override
    protected void handleIntent(Intent intent, int flags, int startid) {
        try {
            // The superclass tears down any previous run, detects headphones and may force speaker
            // routing before the new sound is created.
            super.handleIntent(intent, flags, startid);
            soundName = intent.getStringExtra("sound");
            boolean isOverride = intent.getBooleanExtra("OVERRIDE", false);
            playSound(soundName, isOverride, this);
            // The player's volume right after creation is taken as the ceiling for every rise.
            maxVolume = soundPlayer.getVolume();
            log("volMax="+ maxVolume);
            targetVolume = maxVolume;
            vibrate = intent.getBooleanExtra("vibrate", false);
            boolean riseVolume = intent.getBooleanExtra("dim", false);
            if (riseVolume) {
                log("SmoothWakeUp");
                // vibrate must already be read because readSettings consults it, and readSettings
                // must run before the check below so a delayed vibration isn't started at once.
                readSettings(intent);
            }
            if (vibrate)
            {
                log("vibrations on");
                if(vibrateUntilMs == 0) {
                    startVibrating();
                }
            }
            // Headphone smoothing applies only when headphones are plugged and audio wasn't forced
            // to the speaker.
            if(headphonesConnected && !blockingHeadphones)
            {
                headphonesPlugged = intent.getBooleanExtra("HEADPHONES", false);
                if(headphonesPlugged)
                {
                    initHeadphonesSmooth();
                }
            }
            // Start level here is maxVolume by default, INITIAL_VOLUME from readSettings, or 0 for
            // headphones.
            setVolume(targetVolume);
            soundPlayer.start();
            if(initialRisePending)
            {
                initialRisePending = false;
                // With maxVolume 15, initial volume 5 and a 20 s length, riseIntervalMs is 20000 /
                // 10 = 2000, so stepVolume adds a level every 2 s until 15.
                scheduleVolumeStep();
            }
            if(intent.getBooleanExtra("QUIT_BLOCK", false)) {
                if(intent.getBooleanExtra("QUIT_BLOCK_TEST", false))
                    quitBlock = new ScreenLockController(this, "com.soldezo.alarmclock.QUIT_BLOCK_TEST", null);
                else
                    quitBlock = new ScreenLockController(this, getString(StringResources.app_alarm_receiver_action), intent.getExtras());

                SharedPreferences sp = PreferencesHelper.getPreferences(this);
                int timeout = sp.getInt(getString(StringResources.quitblock_quit_key),
                        Integer.valueOf(getString(StringResources.quitblock_quit_def)));
                log("QuitBlock disable after " + timeout);
                // timeout is multiplied by 60000, so it counts minutes; 5 gives 300000 ms before
                // QuitBlockRunnable ends the lock.
                handler.postDelayed(new QuitBlockRunnable(this),timeout * 60000);
            }
        } catch(Exception ex) {
            Logger.logExceptionDetails(ex, "Can't start AlarmService");
        }
    }
    /**
     * Initial phase: start at INITIAL_VOLUME and step to maxVolume over INITIAL_TIME_LENGTH
     * seconds. Task phase: store TASKS_VOLUME and the delay before volume returns.
     */
    private void readSettings(Intent intent)
    {
        initialEnabled = intent.getBooleanExtra("INITIAL_ENABLED", true);
        if(initialEnabled) {
            targetVolume = intent.getIntExtra("INITIAL_VOLUME", 0);
            log("volStart=" + targetVolume);
            // A start level at or above the maximum is clamped and no rise is scheduled, which
            // also keeps the division below from using zero.
            if(targetVolume >= maxVolume)
            {
                targetVolume = maxVolume;
            }
            else {
                long lengthMs = intent.getIntExtra("INITIAL_TIME_LENGTH", -1) * 1000;
                riseIntervalMs = lengthMs / (maxVolume - targetVolume);
                log("timeDesiredRise=" + riseIntervalMs);
                initialRisePending = true;
                if(vibrate) {
                    // Keeps vibration off for the whole rise: the nonzero vibrateUntilMs makes
                    // handleIntent skip startVibrating, and SilentVibrateRunnable starts it after
                    // lengthMs.
                    if (intent.getBooleanExtra("SMOOTH_INITIAL_DELAY_VIBR", false)) {
                        vibrateUntilMs = System.currentTimeMillis() + lengthMs;
                        scheduleSilentVibrate(lengthMs);
                    }
                }
            }
        }
        else
        {
            log("lower initial vol disabled");
        }
        tasksEnabled = intent.getBooleanExtra("TASKS_ENABLED", true);
        if(tasksEnabled) {
            taskVolume = intent.getIntExtra("TASKS_VOLUME", 0);
            log("volTaskStart=" + taskVolume);
            riseGradually = intent.getBooleanExtra("RISEGRAD", false);
            log("smoothRise=" + riseGradually);
            if(vibrate) {
                tasksNoVibrate = intent.getBooleanExtra("TASKS_NOVIBRATE", false);
                taskDurationMs = intent.getIntExtra("TASKS_TIME_LENGTH", -1) * 1000;
            }
            else {
                tasksNoVibrate = false;
            }
            // The delay is the whole task length, or per level with RISEGRAD: a 30 s length, max
            // 15 and task volume 5 give 30000 / 10 = 3000 ms per step.
            if (taskVolume < maxVolume) {
                taskRiseIntervalMs = intent.getIntExtra("TASKS_TIME_LENGTH", -1) * 1000;
                if(riseGradually) {
                    taskRiseIntervalMs /= maxVolume - taskVolume;
                }
            }
        }
        else
        {
            log("lower WUMs vol disabled");
        }
    }

    // Starts from silence and rises to full volume within at least 10 seconds
    private void initHeadphonesSmooth()
    {
        log("init headphones smooth");
        // Overrides any initial volume from readSettings and starts from 0.
        initialRisePending = true;
        targetVolume = 0;
        // With maxVolume 10 stepMs is 1000; a longer interval already set by readSettings is kept.
        long stepMs = 10000 / (maxVolume - targetVolume);
        if(stepMs > riseIntervalMs)
            riseIntervalMs = stepMs;
    }

    /**
     * Runs from VolumeRiseRunnable. With riseGradually it adds one level and reschedules itself
     * with no extra delay until currentVolume reaches targetVolume; otherwise it jumps straight
     * back. riseScheduled stays false once no further step is pending, letting stepVolume apply
     * levels again.
     */
    final void raiseVolume() {
        riseScheduled = false;
        if(currentVolume < targetVolume) {
            if (riseGradually) {
                setVolume(currentVolume + 1);
                scheduleTaskVolume(0);
            } else {
                setVolume(targetVolume);
            }
        }
    }

    /**
     * Runs from VolumeStepRunnable every riseIntervalMs. targetVolume advances even while a task
     * holds the volume down, so raiseVolume later climbs to the level the rise would have reached.
     */
    final void stepVolume() {
        targetVolume++;
        if(!riseScheduled)
            setVolume(targetVolume);
        if(targetVolume < maxVolume) {
            scheduleVolumeStep();
        }
    }

    /**
     * While playback is paused, resume starts the vibration instead.
     */
    final void silentVibrate() {
        log("silentVibrate");
        if(!paused)
            startVibrating();
    }

    /**
     * Lowers volume to taskVolume and schedules raiseVolume after taskRiseIntervalMs plus sec
     * seconds. With tasksNoVibrate it also silences vibration for sec seconds plus taskDurationMs,
     * e.g. 10 and 20000 give 30000 ms, unless a pending initial quiet period already ends later.
     */
    public void tickVolume(int sec) {
        if(tasksEnabled) {
            if(tasksNoVibrate) {
                long time = sec * 1000 + taskDurationMs;
                if (vibrateUntilMs > 0) {
                    if (System.currentTimeMillis() + time > vibrateUntilMs) {
                        vibrateUntilMs = 0;
                        scheduleSilentVibrate(time);
                    }
                } else {
                    scheduleSilentVibrate(time);
                    stopVibrating();
                }
            }
            // Only lowers; a volume at or below taskVolume is left as it is.
            if (currentVolume > taskVolume) {
                setVolume(taskVolume);
            }
            scheduleTaskVolume(sec);
        }
    }

    @Override
    protected synchronized void cleanup() {
        super.cleanup();
        vibrate = false;
        VibrationManager.release();
        // Removing every callback cancels pending steps, rises, vibration starts and the
        // quit-block timeout together.
        handler.removeCallbacksAndMessages(null);
    }

    private synchronized void stopVibrating()
    {
        VibrationManager.stop();
    }

    private synchronized void startVibrating()
    {
        VibrationManager.start(this, 800, 500);
    }

    /**
     * Keeps currentVolume in step with the player; does nothing once cleanup has nulled the
     * player.
     */
    private void setVolume(int v) {
        if(soundPlayer == null)
            return;
        if(v == maxVolume)
        {
            Logger.log("maxVol of " + maxVolume + " reached");
        }
        currentVolume = v;
        soundPlayer.setVolume(currentVolume);
    }

    private synchronized void scheduleTaskVolume(int noVibrateSec)
    {
        riseScheduled = true;
        // Removing first keeps at most one rise pending, so repeated ticks push it back instead of
        // stacking.
        handler.removeCallbacks(volumeRiseTask);
        handler.postDelayed(volumeRiseTask, taskRiseIntervalMs + noVibrateSec*1000);
    }

    private Runnable volumeRiseTask = new VolumeRiseRunnable(this);

    private synchronized void scheduleSilentVibrate(long delay) {
        handler.removeCallbacks(silentVibrateTask);
        handler.postDelayed(silentVibrateTask, delay);
    }

    private Runnable silentVibrateTask = new SilentVibrateRunnable(this);

    private synchronized void scheduleVolumeStep() {
        handler.removeCallbacks(volumeStepTask);
        handler.postDelayed(volumeStepTask, riseIntervalMs);
    }

    private Runnable volumeStepTask = new VolumeStepRunnable(this);

    @Override
    public void onError(PlayerError2 type, String detailMsg, boolean showError) {
        if(showError)
        {
            if(type != PlayerError2.SDCARD_UNMOUNTED
                    && type != PlayerError2.ERROR_100
                    && type != PlayerError2.ERROR_19)
            {
                long alarmID = PreferencesHelper.getPreferences(this).getLong("alarmOnID",-1);
                if(alarmID >= 0) {
                    String sound = soundName.split("\\|")[3];
                    String description = AudioUtils.getSoundTitleForType(this, Integer.valueOf(sound));
                    AlarmDatabase db = AlarmDatabase.getInstance(this);
                    db.updateAlarmField(alarmID, "sound",description);
                }
            }

            LogSenderActivity.showForSource(this, type);
        }
    }

    @Override
    protected void pause() {
        paused = true;
        if(vibrate)
        {
            stopVibrating();
        }
        super.pause();
    }

    @Override
    protected void resume() {
        paused = false;
        if(vibrate)
        {
            startVibrating();
        }
        super.resume();
    }

    @Override
    public void onDestroy() {
        if(quitBlock != null)
            quitBlock.destroy();
        super.onDestroy();
    }

    public void quitBlockLostFocus() {
        // The quit-block callbacks are ignored while paused and after the timeout has nulled
        // quitBlock.
        if(quitBlock != null && !paused)
        {
            quitBlock.onLostFocus();
        }
    }

    public void quitBlockFocus() {
        if(quitBlock != null && !paused)
        {
            quitBlock.onFocus();
        }
    }

    public void quitBlockResume() {
        if(quitBlock != null && !paused)
            quitBlock.onResume();
    }
}
