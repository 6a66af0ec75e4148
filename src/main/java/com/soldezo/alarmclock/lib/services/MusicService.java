/*
 * Base started and bound service that plays one sound through a MusicPlayer. Every start command
 * goes through handleIntent, which cleans up the previous run, may listen for phone-state changes
 * to pause and resume playback, checks for plugged headphones and may force audio to the
 * speakerphone; subclasses then create the player with playSound. cleanup releases the player,
 * unregisters the phone receiver and restores the audio mode, both on a new start and on destroy.
 * A static flag keeps acquireLock and releaseLock from repeating.
 */
package com.soldezo.alarmclock.lib.services;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.WakeLockManager;
import com.velvatro.logger.Logger;
import com.velvatro.media.MusicPlayer;
import com.velvatro.media.PlayerErrorListener2;
import com.velvatro.util.PreferencesHelper;

public class MusicService extends AppContextService {

    /**
     * Static, so shared by every instance; each constructor resets it to false.
     */
    private static boolean serviceRunning;
    protected IBinder binder;
    protected MusicPlayer soundPlayer;
    protected boolean blockingHeadphones;

    public MusicService() {
        super();
        Logger.log("MusicService constr");
        serviceRunning = false;
        // Called from the constructor, so a subclass override runs before that subclass's own
        // field initializers.
        createBinder();
    }

    protected void createBinder() {
        binder = new MusicServiceBinder(this);
    }

    /**
     * Static across instances; in this class releaseLock runs from onDestroy, not from cleanup.
     */
    private static boolean locked = false;

    public static void acquireLock(Context context) {
        if(!locked) {
            Logger.log("AlarmService acquiring lock");
            WakeLockManager.acquire(context.getApplicationContext());
            locked = true;
        }
    }

    protected static void releaseLock() {
        if(locked) {
            Logger.log("AlarmService releasing lock");
            WakeLockManager.release();
            locked = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("MusicService onStartCommand");
        try {
            handleIntent(intent, flags, startId);
        } catch(Exception ex) {
            Logger.logExceptionDetails(ex, "Can't start MusicService");
        }
        // The system redelivers the last intent if the process is killed, so handleIntent may run
        // again for the same alarm.
        return START_REDELIVER_INTENT;
    }

    /**
     * Each release is wrapped on its own so one failure doesn't skip the rest; fields are nulled
     * after each step, so a second call skips what is already released.
     */
    protected synchronized void cleanup() {
        Logger.log("MusicService doCleaning");
        try {
            if(soundPlayer != null)
                soundPlayer.release();
        }
        catch(Exception ex)
        {
            Logger.logExceptionWithDetails(ex, "MusicService doCleaning");
        }
        soundPlayer = null;
        try {
            if(phoneStateReceiver != null)
                unregisterReceiver(phoneStateReceiver);
        }
        catch(Exception ex)
        {
            Logger.logExceptionDetails(ex, "MusicService doCleaning");
        }
        phoneStateReceiver = null;
        // Restores the audio mode only if this run changed it.
        if(blockingHeadphones)
        {
            unblockHeadphones();
        }
        serviceRunning = false;
    }

    protected AudioManager audioManager;

    protected boolean headphonesConnected;

    private BroadcastReceiver phoneStateReceiver = null;

    IntentFilter phoneStateFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

    protected void handleIntent(Intent intent, int flags, int startid) {
        // A new start while running first tears down the previous run.
        if (serviceRunning) {
            cleanup();
        }
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        registerPhoneReceiver();
        // Registering a null receiver for the sticky ACTION_HEADSET_PLUG broadcast returns its
        // last value without listening; state 1 means plugged.
        Intent headsetIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_HEADSET_PLUG), null, null);
        if(headsetIntent != null)
            headphonesConnected = headsetIntent.getIntExtra("state", 0) == 1;
        else
            headphonesConnected = false;
        if(headphonesConnected)
        {
            log("headphones");
            if(intent.getBooleanExtra("HEADPHONES_BLOCK", false)) {
                blockHeadphones();
            }
        }
        else {
            // Without headphones, a ringing or active call also forces speaker routing.
            boolean callActive = false;
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if(tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                callActive = true;
            }
            if(callActive) {
                blockHeadphones();
            }
        }
        serviceRunning = true;
    }

    private void registerPhoneReceiver() {
        SharedPreferences sp = PreferencesHelper.getPreferences(this);
        // Pausing during calls is opt-in through a preference that defaults to off.
        if(sp.getBoolean(getString(StringResources.phone_block_during_alarm_key), false))
        {
            phoneStateReceiver = new PhoneStateReceiver(this);
            registerReceiver(phoneStateReceiver, phoneStateFilter);
        }
    }

    public void playSound(String soundName, boolean overrideMute, PlayerErrorListener2 errorListener) {
        if(soundPlayer != null)
            soundPlayer.release();
        soundPlayer = new MusicPlayer(this, soundName, overrideMute, errorListener);
    }

    public MusicPlayer getPlayer()
    {
        return soundPlayer;
    }

    @Override
    public void onDestroy() {
        Logger.log("MusicService onDestroy");
        try {
            cleanup();
        }catch(Exception ex)
        {
            Logger.logExceptionDetails(ex, "MusicService onDestroy");
        }
        releaseLock();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    protected void log(String msg) {
        Logger.log(msg);
    }

    protected void pause() {
        if(soundPlayer != null)
            soundPlayer.pause();
    }

    protected void resume() {
        if(soundPlayer != null) {
            soundPlayer.start();
            soundPlayer.reapplyVolume();
        }
    }

    private int savedAudioMode;

    @SuppressLint("InlinedApi")
    private void blockHeadphones() {
        log("init blocking headphones");
        blockingHeadphones = true;
        // The mode is saved so unblockHeadphones can put it back; MODE_IN_CALL is used instead of
        // MODE_IN_COMMUNICATION below Lollipop.
        savedAudioMode = audioManager.getMode();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        else
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setSpeakerphoneOn(true);
    }

    private void unblockHeadphones() {
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(savedAudioMode);
        blockingHeadphones = false;
    }
}
