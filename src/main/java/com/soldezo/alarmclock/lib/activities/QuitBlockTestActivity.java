/*
 * Runs a timed trial of the quit block. On a fresh start it launches AlarmService with a test
 * sound, no vibration or dimming, volume override and the quit-block flags, and schedules an
 * automatic end after two minutes. While the test runs and the service is bound, window focus
 * changes and resumes are forwarded to the service's quit-block hooks. finish is reached from the
 * exit button, the timer or an incoming alarm; it records the test as done in preferences, stops
 * the service and unbinds it on a background thread. onDestroy unbinds again, and one object lock
 * plus a cleared connection keep the second unbind from running.
 */
package com.soldezo.alarmclock.lib.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldezo.alarmclock.lib.LocaleContextWrapper;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.services.AlarmReceiverConnection;
import com.soldezo.alarmclock.lib.services.AlarmService;
import com.soldezo.alarmclock.lib.services.AlarmServiceBinder;
import com.soldezo.alarmclock.lib.services.AlarmStartListener;
import com.velvatro.logger.LogSenderActivity;
import com.velvatro.logger.LogSenderActivity.ErrorIDs;
import com.velvatro.logger.Logger;
import com.velvatro.media.AudioUtils;
import com.velvatro.tracking.TrackedActivity;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.PreferencesHelper;
import com.velvatro.views.TextButton;

public class QuitBlockTestActivity extends TrackedActivity implements AlarmStartListener {

    /**
     * Created in bindAlarmService and set to null by the first unbindServiceConnection, which is
     * how a second unbind is skipped.
     */
    ServiceConnection serviceConnection = null;
    protected AlarmService alarmService;

    /**
     * Written under the object lock, both by setServiceBound and by unbindServiceConnection.
     */
    boolean serviceBound = false;

    private AlarmReceiverConnection alarmReceiver;

    /**
     * True from onCreate until finish; focus and resume events reach the service only while it is
     * set.
     */
    private boolean running;
    private Handler handler;
    /**
     * Posted only on a fresh create. It shows a toast and ends the test through finish.
     */
    private Runnable autoEndTask = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(QuitBlockTestActivity.this,
                    StringResources.quitblock_test_autoend, Toast.LENGTH_LONG).show();
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure during setup is logged and the error screen is shown instead.
        try {
            DeviceUtils.setFullscreen(getWindow());
            Logger.log("QuitBlockTest " + (savedInstanceState != null ? "restore" : "create"));

            buildLayout();

            bindAlarmService();

            running = true;
            // A restored instance binds again but starts no second test alarm and no new timer, so
            // its handler stays null.
            if (savedInstanceState == null) {
                startTestAlarm();

                handler = new Handler();
                // 120000 ms is two minutes.
                handler.postDelayed(autoEndTask, 120000);
            }
        } catch (Exception e) {
            Logger.logExceptionDetails(e, "QuitBlockTest onCreate");
            LogSenderActivity.showError(this, ErrorIDs.UNKNOWN);
        }

    }

    /**
     * Vertical layout: a title, a scrolling info text that takes the remaining height through
     * weight 1, and an exit button that calls finish.
     */
    private void buildLayout() {
        LinearLayout main = new LinearLayout(this);
        main.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(this);
        tv.setText(StringResources.quitblock_test_title);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(5, 5, 5, 15);
        main.addView(tv, DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);

        ScrollView sv = new ScrollView(this);
        sv.setPadding(5, 5, 5, 5);
        main.addView(sv, new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE, 1));
        tv = new TextView(this);
        tv.setText(StringResources.quitblock_test_info);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        sv.addView(tv);

        TextButton button = new TextButton(this);
        button.setText(StringResources.btn_exit);
        button.setTextSize(20.0F);
        button.setGravity(Gravity.CENTER);
        button.setPadding(20, 20, 20, 20);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        main.addView(button, DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
        setContentView(main);
    }

    /**
     * Binds AlarmService to get the instance that receives the focus and resume calls. It also
     * registers with the alarm receiver, so an incoming alarm ends the test through onAlarm.
     */
    private void bindAlarmService() {
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                Logger.log("AlarmService connected");
                alarmService = ((AlarmServiceBinder) binder).getService();
                setServiceBound(true);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                alarmService = null;
                setServiceBound(false);
            }
        };

        bindService(new Intent(this, AlarmService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);

        alarmReceiver = AlarmReceiverConnection.bindTo(this, this);

    }

    /**
     * Synchronized on the same object lock as unbindServiceConnection, so the binding callback and
     * an unbind update serviceBound one after the other.
     */
    final synchronized void setServiceBound(boolean bound) {
        serviceBound = bound;
    }

    /**
     * Starts AlarmService with the sound title for type 5: vibration and dimming off, volume
     * override on, plus the quit-block and test flags. The service's lock is acquired before the
     * service is started.
     */
    private void startTestAlarm() {
        AlarmService.acquireLock(this);
        String musicInfo;
        int musicType;

        musicType = 5;
        musicInfo = AudioUtils.getSoundTitleForType(this, musicType);

        Intent AlarmService = new Intent(this, AlarmService.class);
        AlarmService.putExtra("sound", musicInfo);
        AlarmService.putExtra("vibrate", false);
        AlarmService.putExtra("dim", false);
        AlarmService.putExtra("OVERRIDE", true);
        AlarmService.putExtra("QUIT_BLOCK", true);
        AlarmService.putExtra("QUIT_BLOCK_TEST", true);
        startService(AlarmService);
    }

    /**
     * running is cleared first, so focus or resume events during shutdown no longer reach the
     * service. commit writes the done flag synchronously before the service is stopped. The unbind
     * runs on a new thread, and the pending auto-end is removed so it cannot call finish again.
     */
    @Override
    public void finish() {
        Logger.log("QuitBlockTest finish");
        running = false;
        PreferencesHelper.getPreferences(this).edit()
                .putBoolean(getString(StringResources.quitblock_test_key), true).commit();
        stopService(new Intent(this, AlarmService.class));
        unbindInBackground();
        if (handler != null) {
            handler.removeCallbacks(autoEndTask);
            handler = null;
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        Logger.log("QuitBlockTest onDestroy");
        unbindAlarmService();
        // Also done from finish on a background thread. The connection is cleared by the first
        // unbind, which stops a second one.
        unbindServiceConnection();
        super.onDestroy();
    }

    /**
     * alarmReceiver is nulled only after a successful unbind, so repeated calls skip it; if
     * unbinding throws, the field stays set.
     */
    private void unbindAlarmService() {
        if (alarmReceiver != null) {
            try {
                alarmReceiver.unregisterListener(this);
                unbindService(alarmReceiver);
                alarmReceiver = null;
            } catch (Exception e) {
                Logger.log("QuitBlockTest AlarmReceived unbind error");
            }
        }
    }

    private void unbindInBackground() {
        // unbinds the alarm service on a background thread
        new Thread(new Runnable() {

            @Override
            public void run() {
                unbindServiceConnection();
            }
        }).start();
    }

    /**
     * serviceConnection is nulled even when unbindService throws, so whichever of finish's thread
     * and onDestroy comes second does nothing.
     */
    private synchronized void unbindServiceConnection() {
        try {
            if (serviceConnection != null) {
                serviceBound = false;
                unbindService(serviceConnection);
            }
        } catch (Exception e) {
            Logger.logExceptionWithDetails(e, "QuitBlockTest onbind error");
        }
        serviceConnection = null;
    }

    @Override
    public void onAlarm() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // back is blocked during the test
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Focus changes and resume reach the service's quit block, but only while the test runs
        // and the service is bound.
        if (running && alarmService != null) {
            if (hasFocus) { // gained
                Logger.log("FOCUS gained");
                alarmService.quitBlockFocus();
            } else { // lost
                Logger.log("FOCUS lost");
                alarmService.quitBlockLostFocus();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log("RESUMED");
        // Skipped while alarmService is still null, that is, before the binding callback has run.
        if (running && alarmService != null) {
            alarmService.quitBlockResume();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }
}
