package com.soldezo.alarmclock.lib.activities;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.soldezo.alarmclock.Ui;
import com.soldezo.alarmclock.lib.AlarmScheduler;
import com.soldezo.alarmclock.lib.alarmpreferences.AlarmDefaults;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.velvatro.util.PreferencesHelper;
import com.velvatro.views.SlideToRevealLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The host's part around a ringing alarm: bound services, AlarmManager firing, started screens, a finger. */
public final class AlarmRig {

    /** Screens built so far: a finished one is destroyed, as Android does, before the next is shown. */
    private static final List<ActivityController<?>> shown = new ArrayList<>();

    private AlarmRig() {
    }

    /** The app from its launcher, in a new process (see {@link Ui#newProcess}), with snooze/close buttons on the alarm screen. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Ui.newProcess();
        PreferencesHelper.getPreferences(app).edit().putBoolean("alarmscreen_usebuttons_key", true).commit();
        return Ui.launch(null);
    }

    /** Creates the service as Android would, and hands its binder to every later bindService for it. */
    public static <S extends Service> ServiceController<S> bindable(Class<S> type) {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<S> service = Robolectric.buildService(type).create();
        Intent bind = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, type),
                service.get().onBind(bind));
        return service;
    }

    /** A one-time alarm minutes ahead (defaults: no task, 5 min snooze), saved and scheduled as the editor does. */
    public static long alarmIn(Context context, int minutes, String desc) {
        AlarmDatabase db = AlarmDatabase.getInstance(context);
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutes);
        String time = String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        long id = AlarmDefaults.createAlarmWithDays(context, db, time, desc, "0000000");
        AlarmScheduler.updateAlarmTime(context, db, id);
        return id;
    }

    /** The alarm the app last posted on this context's AlarmManager, or null. */
    public static ShadowAlarmManager.ScheduledAlarm scheduled(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /** Its time comes: AlarmManager sends the pending broadcast. */
    public static void fire(Context context) {
        assertNotNull("nothing scheduled", scheduled(context));
        shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).fireAlarm(scheduled(context));
        Ui.idle();
    }

    public static Activity next() throws Exception {
        return next(Activity.class);
    }

    /** The last started activity of that type (implicit intents resolved through the manifest), shown and focused. */
    public static Activity next(Class<? extends Activity> type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Class<? extends Activity> found = null;
        Intent intent = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            ComponentName name = i.getComponent() != null ? i.getComponent() : i.resolveActivity(app.getPackageManager());
            assertNotNull("nothing handles " + i, name);
            Class<? extends Activity> c = Class.forName(name.getClassName()).asSubclass(Activity.class);
            if (type.isAssignableFrom(c)) {
                found = c;
                intent = i;
            }
        }
        assertNotNull("no " + type.getSimpleName() + " started", found);
        if (!shown.isEmpty() && shown.get(0).get().getApplication() != app) {
            shown.clear();
        }
        for (ActivityController<?> old : shown) {
            if (old.get().isFinishing() && !old.get().isDestroyed()) {
                old.pause().stop().destroy();
            }
        }
        shown.add(Robolectric.buildActivity(found, intent).setup().visible().windowFocusChanged(true));
        Ui.frame(root(shown.get(shown.size() - 1).get()));
        return shown.get(shown.size() - 1).get();
    }

    /** The screen is turned: Android saves its state, destroys it and builds it again from that state. */
    public static Activity turn(Activity activity) {
        for (ActivityController<?> screen : shown) {
            if (screen.get() == activity) {
                return screen.recreate().get();
            }
        }
        throw new AssertionError("not shown");
    }

    /** The intent last given to startService for that service, or null. */
    public static Intent started(Class<? extends Service> type) {
        Intent found = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            found = i.getExtras() != null && i.getComponent().getClassName().equals(type.getName()) ? i : found;
        }
        return found;
    }

    /** Whether stopService was called for that service since the last look. */
    public static boolean stopped(Class<? extends Service> type) {
        boolean found = false;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
            found |= i.getComponent().getClassName().equals(type.getName());
        }
        return found;
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** A finger drags the slider's handle all the way down. */
    public static void slideDown(Activity activity) {
        SlideToRevealLayout slider = Ui.first(root(activity), SlideToRevealLayout.class);
        View handle = slider.getChildAt(slider.getChildCount() - 1);
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 10000, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 10000, 0));
        Ui.idle();
    }

    /** Plays the memory task on the screen: tries tile pairs until every pair is found. */
    public static void solveMemory(Activity activity) {
        List<Button> tiles = Ui.all(root(activity), Button.class);
        for (int i = 0; i < tiles.size(); i++) {
            for (int j = i + 1; j < tiles.size() && tiles.get(i).isEnabled(); j++) {
                if (tiles.get(j).isEnabled()) {
                    tiles.get(i).performClick();
                    tiles.get(j).performClick();
                    if (tiles.get(i).isEnabled()) { // no pair: turn both back
                        tiles.get(j).performClick();
                        tiles.get(j).performClick();
                    }
                }
            }
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
