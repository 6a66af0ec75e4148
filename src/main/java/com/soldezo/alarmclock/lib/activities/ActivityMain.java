/*
 * Hosts the app's main screen: a single fragment container that other code swaps through static
 * helpers, which act on the most recently created instance. onCreate stores that instance and adds
 * MainFragment only on a fresh start, so a restored state keeps the fragments the system brought
 * back. Back and key events go first to a FragmentListener, which is replaced after each back
 * press by the fragment then in the container. On resume the activity sends the user back to
 * whichever alarm, music player or awake test screen is still active, and every context it uses is
 * wrapped for the chosen locale.
 */
package com.soldezo.alarmclock.lib.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.soldezo.alarmclock.lib.LayoutIds;
import com.soldezo.alarmclock.lib.LocaleContextWrapper;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.ViewIds;
import com.soldezo.alarmclock.lib.fragments.MainFragment;
import com.velvatro.common.LanguageManager;
import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackedFragmentActivity;
import com.velvatro.tracking.TrackingHub;
import com.velvatro.util.PreferencesHelper;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ActivityMain extends TrackedFragmentActivity {

    /**
     * Set by each onCreate; the static helpers below dereference it, so they need an activity to
     * have been created first.
     */
    static ActivityMain instance = null;
    ActivityMain.FragmentListener fragmentListener;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        setContentView(LayoutIds.activity_main);

        preferences = PreferencesHelper.getPreferences(this);

        if (TrackingHub.isEnabled()) {
            getTracker().setTracking(false);
        }

        // A restored state already holds the recreated fragment, so adding another here would
        // stack a second MainFragment in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(ViewIds.fragment_main, new MainFragment()).commit();
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setLanguageAndRestart(String lang) {
        Logger.log("changeLanguageAndRestart");

        LanguageManager.changeAppLanguage(lang);

        // recreate() is unavailable before Honeycomb, so the activity instead finishes and
        // relaunches itself with its own intent to pick up the new language.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            instance.recreate();
        else {
            instance.finish();
            instance.startActivity(instance.getIntent());
        }
    }

    public static void replaceFragmentIn(FragmentManager fragmentManager, Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.replace(ViewIds.fragment_main, fragment);

        // Adding to the back stack lets a back press undo the replacement and bring the previous
        // fragment back.
        transaction.addToBackStack((String) null);

        transaction.commit();
    }

    public static void replaceFragment(Fragment fragment) {
        replaceFragmentIn(instance.getSupportFragmentManager(), fragment);
    }

    public static void launchIntent(Intent intent) {
        instance.startActivity(intent);
    }

    public static void finishActivity() {
        instance.finish();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // On Lollipop and later, an intent carrying RESET as true restarts the activity with its
        // original intent; other intents are ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (intent.getBooleanExtra("RESET", false)) {
                finish();
                startActivity(getIntent());
            }
        }
    }

    // return to a screen that is still active (ringing alarm, music player or awake test)
    @Override
    protected void onResume() {
        // A stored alarmOnID of 0 or more marks an alarm that is ringing; -1, the default, means
        // none. The ringing alarm wins over the music player, which wins over the awake test, and
        // at most one screen is started.
        long id = preferences.getLong("alarmOnID", -1);
        if (id >= 0) {
            Intent intent = new Intent();
            intent.setAction(getString(StringResources.app_alarm_receiver_action));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("_id", id);
            intent.putExtra("STARTED_BY", AlarmOnScreen.startedByMainResume);
            startActivity(intent);
        } else if (MusicPlayerScreen.screenActive) {
            startActivity(MusicPlayerScreen.createIntent(this, 4));
        } else if (AwakeTestScreen.running) {
            startActivity(AwakeTestScreen.createIntent(this, 4));
        }
        super.onResume();
    }

    public void setFragmentListener(ActivityMain.FragmentListener listener) {
        fragmentListener = listener;
    }

    public void clearFragmentListener(ActivityMain.FragmentListener listener) {
        if (fragmentListener == listener) {
            fragmentListener = null;
        }
    }

    @Override
    public void onBackPressed() {
        // A listener returning false from allowBackPress swallows the back press entirely.
        if (fragmentListener != null) {
            if (fragmentListener.allowBackPress()) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // Counted before super pops the stack, so the hook runs only when a fragment entry
                // was actually removed rather than when the activity itself is closing.
                int b = fragmentManager.getBackStackEntryCount();
                super.onBackPressed();
                if (b > 0)
                    onBackStackPopped();

                // The fragment now in the container becomes the listener. It must implement
                // FragmentListener for this cast, and an empty container leaves no listener.
                fragmentListener = (ActivityMain.FragmentListener) fragmentManager.findFragmentById(ViewIds.fragment_main);
            }
        } else {
            super.onBackPressed();
            onBackStackPopped();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The listener sees each key first; returning true consumes it, otherwise default handling
        // runs.
        if (fragmentListener != null && fragmentListener.handleKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called after back presses that pop the stack; empty here, so subclasses can override it.
     */
    protected void onBackStackPopped() {

    }

    public void setBuyAdfreeListener(BuyAdfreeVersionClickedListener buyAdfreeListener) {
    }

    public interface FragmentListener {
        boolean handleKeyDown(int keyCode, KeyEvent event);

        boolean allowBackPress();
    }

    public interface BuyAdfreeVersionClickedListener {
        void onBuyAdfreeClicked();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

}
