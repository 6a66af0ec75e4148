/*
 * Drives the app's settings screens under Robolectric the way a person would: settings opens Menu
 * then Settings, pick taps a preference row by its title, choose taps an entry in the list dialog
 * on show, and pref and prefs read a row or the stored values afterwards. pick and pref act on
 * whatever fragment top finds in the main container at that moment, so each test calls them in the
 * order a person moves through the screens. The checks cover stored values, the enabled state of
 * dependent rows, dialog texts and the intents of started activities.
 */
package com.soldezo.alarmclock.lib.fragments.prefs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.soldezo.alarmclock.Ui;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.ViewIds;
import com.soldezo.alarmclock.lib.activities.AwakeTestScreen;
import com.soldezo.alarmclock.lib.activities.QuitBlockTestActivity;
import com.soldezo.alarmclock.lib.receivers.KogDeviceAdminReceiver;
import com.velvatro.common.LanguageManager;
import com.velvatro.util.PreferencesHelper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screens reached from the main menu, as a person opens and changes them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /** Starts the app and opens Menu → Settings. */
    static Activity settings() {
        Activity a = Ui.launch(null);
        View screen = a.findViewById(android.R.id.content);
        Ui.tap(screen, "Menu");
        Ui.tap(screen, "Settings");
        // Fails at once if the tap chain opened some other fragment, so later picks don't run
        // against the wrong screen.
        assertTrue(top(a) instanceof AppPreferencesFragment);
        return a;
    }

    static Fragment top(Activity a) {
        // Looks up the fragment now held by the main container, which changes after every pick
        // that opens a subscreen, so callers must ask again rather than keep an old result.
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(ViewIds.fragment_main);
    }

    /** Taps the row of the shown settings screen with that title, as a person taps a list row. */
    static void pick(Activity a, String title) {
        ListView list = Ui.any(top(a).getView(), ListView.class);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItem(i);
            // Category headers are Preference objects too, so they are skipped, and String.valueOf
            // turns a missing title into the text "null" instead of throwing.
            if (row instanceof Preference && !(row instanceof PreferenceCategory) && title.equals(String.valueOf(((Preference) row).getTitle()))) {
                // Passes the row's view, position and adapter id, the same arguments a ListView
                // hands on for a real tap.
                list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
                Ui.idle();
                return;
            }
        }
        // Naming the shown fragment in the failure tells which screen lacked the title.
        throw new AssertionError("no '" + title + "' on " + top(a));
    }

    static Preference pref(Activity a, int key) {
        // Resolves the key from a string resource and only works while the shown fragment is a
        // BasePreferenceFragment, otherwise the cast throws.
        return ((BasePreferenceFragment) top(a)).findPreference(a.getString(key));
    }

    /** Taps the row with that text in the shown list dialog (a list setting's choices). */
    static void choose(String text) {
        ListView list = Ui.any(Ui.root(Ui.dialog()), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (Ui.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                // The position doubles as the id here, unlike pick, which asks the adapter for it.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                Ui.idle();
                return;
            }
        }
        throw new AssertionError("no choice '" + text + "'");
    }

    static SharedPreferences prefs(Context c) {
        return PreferencesHelper.getPreferences(c);
    }

    @Test
    public void languageRestartsTheAppInTheChosenLanguageWhereTheAlarmsOrderStillSortsTheList() {
        // Granted before launch, so the app starts already holding this permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity a = Ui.launch(null);
        // Added at 9:00 first and 7:00 second, so the order they were added in differs from time
        // order and the check after sorting can tell the two apart.
        Ui.addAlarm(a, 9, 0);
        Ui.addAlarm(a, 7, 0);
        Ui.tap(a.findViewById(android.R.id.content), "Menu");
        Ui.tap(a.findViewById(android.R.id.content), "Settings");
        pick(a, "Look");
        pick(a, "Language");
        choose("Français");
        // Picking a language ends this activity, so the French screens are only seen after a fresh
        // launch.
        assertTrue(a.isDestroyed());
        assertEquals("fr", prefs(a).getString(a.getString(StringResources.lang_key), null));
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("fr", LanguageManager.getLanguage());
        try {
            Activity fr = Ui.launch(null);
            View screen = fr.findViewById(android.R.id.content);
            List<String> main = Ui.texts(screen);
            assertTrue(main.toString(), main.contains("Ajouter") && main.stream().anyMatch(t -> t.startsWith("Prochaine alarme dans")));
            Ui.tap(screen, "Menu");
            // The menu is opened again on the new screen, and its entries must show in French too.
            assertTrue(Ui.texts(screen).toString(), Ui.texts(screen).containsAll(Arrays.asList("Paramètres", "Minuteur rapide")));
            Ui.tap(screen, "Paramètres");
            pick(fr, "Apparence");
            pick(fr, "Ordre des alarmes");
            choose("Par heure");
            // Two backs leave the order screen and then Settings, returning to the main alarm
            // list.
            fr.onBackPressed();
            Ui.idle();
            fr.onBackPressed();
            Ui.idle();
            Ui.frame(fr.getWindow().getDecorView());
            List<String> shown = Ui.texts(Ui.any(screen, ListView.class));
            // indexOf gives -1 for a missing time, so the first comparison makes sure 07:00 is
            // shown before checking it comes ahead of 09:00.
            assertTrue(shown.toString(), 0 <= shown.indexOf("07:00") && shown.indexOf("07:00") < shown.indexOf("09:00"));
            assertFalse(prefs(fr).getBoolean("mainUp", false));
        } finally {
            // Inside finally so the language is reset through the manager even when an assertion
            // fails, since the default Locale is shared by later tests in the same JVM.
            LanguageManager.changeAppLanguage("0");
        }
    }

    /** With no language chosen, the app keeps the system's language. */
    @Test
    public void theSystemLanguageStaysWhenNoneIsChosen() throws Exception {
        // Clears the manager's static sInstance field so the init below is called with that field
        // null, as at a fresh start.
        Field instance = LanguageManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        LanguageManager.init(RuntimeEnvironment.getApplication());
        assertEquals("en", Locale.getDefault().getLanguage());
    }

    @Test
    public void notificationSettings() {
        Activity a = settings();
        pick(a, "Look");
        String key = a.getString(StringResources.notif_system_key);
        pick(a, "System alarm icon");
        // Each read's default is the opposite of the expected value, so a key that was never
        // written fails the check.
        assertTrue(prefs(a).getBoolean(key, false));
        // Tapping "Settings" in the dialog shown by the icon row turns the stored option back off.
        Ui.tap(Ui.root(Ui.dialog()), "Settings");
        assertFalse(prefs(a).getBoolean(key, true));
        pick(a, "System alarm icon");
        assertTrue(prefs(a).getBoolean(key, false));
        pick(a, "Advanced");
        pick(a, "Notifications");
        assertTrue(Ui.texts(Ui.root(Ui.dialog())).contains(a.getString(StringResources.notifs_unavailable_info)));
        Ui.tap(Ui.root(Ui.dialog()), "OK");
        Preference snoozeSize = pref(a, StringResources.alarmscreen_snoozesize_key);
        // The current state is read rather than assumed, so the check holds whichever default the
        // row starts with.
        boolean buttons = snoozeSize.isEnabled();
        pick(a, "Use buttons");
        assertEquals(!buttons, snoozeSize.isEnabled());
    }

    @Test
    public void smoothWakeUpSwitchesItsDependentRows() {
        Activity a = settings();
        pick(a, "Smooth wake-up");
        Preference start = pref(a, StringResources.smooth_volume_start_key);
        boolean on = start.isEnabled();
        pick(a, "Rising volume");
        assertEquals(!on, start.isEnabled());
        assertEquals(!on, pref(a, StringResources.smooth_delay_vibr_key).isEnabled());
        Preference rise = pref(a, StringResources.smooth_dim_rise_key);
        boolean dim = rise.isEnabled();
        pick(a, "Dim screen");
        assertEquals(!dim, rise.isEnabled());
    }

    @Test
    public void awakeTestSettingsShowInfoAndStartTheTest() {
        Activity a = settings();
        pick(a, "Awake test");
        pick(a, "About the awake test");
        assertTrue(Ui.texts(Ui.root(Ui.dialog())).contains(a.getString(StringResources.awake_info_dialog_text)));
        Ui.tap(Ui.root(Ui.dialog()), "OK");
        pick(a, "Time limit");
        Ui.tap(Ui.root(Ui.dialog()), "OK");
        // A default of -1 tells a missing key apart from the kept value of 60.
        assertEquals("the default limit kept", 60, prefs(a).getInt(a.getString(StringResources.awake_limit_key), -1));
        pick(a, "Test");
        // Robolectric records started activities, and this takes the intent the Test row launched.
        Intent test = shadowOf(a).getNextStartedActivity();
        assertEquals(AwakeTestScreen.class.getName(), test.getComponent().getClassName());
    }

    @Test
    public void quitBlockUnlocksStepByStepWithDeviceAdmin() {
        Activity a = settings();
        pick(a, "Quit block");
        Preference test = pref(a, StringResources.quitblock_test_key);
        Preference block = pref(a, StringResources.quitblock_key);
        assertFalse(test.isEnabled());
        pick(a, "Device administrator");
        Ui.tap(Ui.root(Ui.dialog()), "OK");
        Intent admin = shadowOf(a).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        ComponentName component = new ComponentName(a, KogDeviceAdminReceiver.class);
        assertEquals(component, admin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // Robolectric marks the admin active, standing in for the person accepting the system
        // screen, and onResume is then called by hand so the fragment reads the new state.
        shadowOf((DevicePolicyManager) a.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(component);
        top(a).onResume();
        assertTrue(((android.preference.CheckBoxPreference) pref(a, StringResources.device_admin_key)).isChecked());
        assertFalse(test.isEnabled());
        pick(a, "About the quit block");
        // The test row stays disabled until the info dialog is closed with the button carrying
        // this label.
        Ui.tap(Ui.root(Ui.dialog()), a.getString(StringResources.quitblock_info_msg_end));
        assertTrue(test.isEnabled());
        assertFalse(block.isEnabled());
        pick(a, "Test");
        assertEquals(QuitBlockTestActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Picking the admin row again and confirming removes the admin, which disables the test
        // row once more.
        pick(a, "Device administrator");
        Ui.tap(Ui.root(Ui.dialog()), "OK");
        assertFalse(((DevicePolicyManager) a.getSystemService(Context.DEVICE_POLICY_SERVICE)).isAdminActive(component));
        assertFalse(test.isEnabled());
    }
}
