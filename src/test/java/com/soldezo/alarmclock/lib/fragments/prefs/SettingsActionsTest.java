/*
 * Robolectric tests open settings screens with helpers from SettingsScreensTest, choose an action
 * with pick, then check started intents, files in the app's storage folder, database rows or
 * preferences. grantStorage must run before a screen that writes to storage. started polls for
 * intents, including ones sent from worker threads. pickFile chooses a row in the shown file
 * dialog, and one reduces a one-row cursor to a string. The backup test saves, changes the data,
 * then restores it twice: once replacing the data and once over it.
 */
package com.soldezo.alarmclock.lib.fragments.prefs;

import static com.soldezo.alarmclock.lib.fragments.prefs.SettingsScreensTest.pick;
import static com.soldezo.alarmclock.lib.fragments.prefs.SettingsScreensTest.prefs;
import static com.soldezo.alarmclock.lib.fragments.prefs.SettingsScreensTest.settings;
import static com.soldezo.alarmclock.lib.fragments.prefs.SettingsScreensTest.top;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.ListView;

import com.soldezo.alarmclock.Ui;
import com.soldezo.alarmclock.lib.ArrayResourceIds;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.gdpr.ConsentStore;
import com.soldezo.alarmclock.lib.gdpr.ConsentType;
import com.soldezo.alarmclock.lib.gdpr.GdprConsentDialog2;
import com.velvatro.dialog.EulaDialog;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.soldezo.alarmclock.lib.databases.BarcodeDatabase;
import com.soldezo.alarmclock.lib.databases.PlaylistDatabase;
import com.velvatro.media.AudioUtils;
import com.soldezo.alarmclock.lib.fragments.MainFragment;
import com.velvatro.logger.LogActivity;
import com.velvatro.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** The actions of the settings screens: mail, log, backup, storage, terms, vote, changelog, consents. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActionsTest {

    /** A device with mounted storage the app may use. */
    static void grantStorage(Context app) {
        // Storage is marked mounted first; the permissions alone would leave nothing to write to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Any Context works: the permissions are granted on its application.
        shadowOf((Application) app.getApplicationContext()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static File appFolder(Activity a) {
        // The folder named by the app_folder string under external storage; logs, backups and the
        // old backup files all live here.
        return new File(Environment.getExternalStorageDirectory(), a.getString(StringResources.app_folder));
    }

    /** The next activity the app started, waiting a little for one started from a worker thread. */
    static Intent started(Activity a) throws InterruptedException {
        // Up to 500 rounds, each idling the main looper and then sleeping 20 ms, so an intent sent
        // from a worker thread has about ten seconds before the AssertionError.
        for (int i = 0; i < 500; i++) {
            Ui.idle();
            Intent next = shadowOf(a.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing started");
    }

    static void tapIfShown(String button) {
        // Does nothing when no dialog is shown or the dialog lacks that button, so an optional
        // notice such as "Continue" may appear or not.
        if (Ui.dialog() != null && Ui.find(Ui.root(Ui.dialog()), button) != null) {
            Ui.tap(Ui.root(Ui.dialog()), button);
        }
    }

    @Test
    public void contactStartsAMailToSupport() throws Exception {
        Activity a = settings();
        pick(a, "Contact and FAQ");
        pick(a, "Contact");
        tapIfShown("Continue");
        Intent mail = started(a);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {a.getString(StringResources.mail_address)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        pick(a, "FAQ");
        // The FAQ action opens the faq_address string as its data.
        assertEquals(Uri.parse(a.getString(StringResources.faq_address)), started(a).getData());
    }

    @Test
    public void logViewerShowsTheLogAndClearEmptiesIt() throws Exception {
        Activity a = settings();
        // Logged before the screens open, so the viewer must show it.
        Logger.log("settings test line");
        pick(a, "Contact and FAQ");
        pick(a, "Advanced");
        pick(a, "Show log");
        Intent show = started(a);
        assertEquals(LogActivity.class.getName(), show.getComponent().getClassName());
        Activity log = Robolectric.buildActivity(LogActivity.class, show).setup().get();
        String text = "";
        // The text is read again every 20 ms, up to 500 times, since the line may show up only
        // after a later idle.
        for (int i = 0; i < 500 && !text.contains("settings test line"); i++) {
            Thread.sleep(20);
            Ui.idle();
            text = Ui.texts(log.findViewById(android.R.id.content)).toString();
        }
        assertTrue(text, text.contains("settings test line"));
        // The log's text also contains "Alarm Clock 3.5".
        assertTrue(text, text.contains("Alarm Clock 3.5"));
        pick(a, "Clear log");
        // After "Clear log", the report no longer holds the line.
        assertFalse(Logger.getReport(a).contains("settings test line"));
    }

    @Test
    public void sendLogMailsTheLogFileThroughTheFileProvider() throws Exception {
        // Storage must be granted before the settings open, since the log file is written to the
        // app folder.
        grantStorage(RuntimeEnvironment.getApplication());
        Activity a = settings();
        pick(a, "Contact and FAQ");
        pick(a, "Send log");
        tapIfShown("Continue");
        Ui.tap(Ui.root(Ui.dialog()), "Yes");
        Intent mail = started(a);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", log.getScheme());
        // The attachment is a content Uri of the logger's file provider, not a plain file path.
        assertEquals("com.soldezo.alarmclock.logger.fileprovider", log.getAuthority());
        assertTrue(new File(appFolder(a), "log.txt").length() > 0);
    }

    /** Picks the file of that name in the shown file dialog and taps OK. */
    static void pickFile(String name) {
        ListView files = Ui.any(Ui.root(Ui.dialog()), ListView.class);
        // Every row whose texts contain the name is clicked, with a null view and the row's
        // position as its id; OK is tapped even when no row matched.
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (Ui.texts(files.getAdapter().getView(i, null, files)).contains(name)) {
                files.performItemClick(null, i, i);
            }
        }
        Ui.tap(Ui.root(Ui.dialog()), "OK");
    }

    /** The one row of the cursor, its columns joined by " / ". */
    private static String one(Cursor c) {
        // Fails unless the cursor has exactly one row. Its columns are joined with " / ", giving
        // for example "Cx / Desk", and the cursor is closed.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        StringBuilder row = new StringBuilder(c.getString(0));
        for (int i = 1; i < c.getColumnCount(); i++) {
            row.append(" / ").append(c.getString(i));
        }
        c.close();
        return row.toString();
    }

    /** Alarms, codes, playlists and settings come back, names with the backup file's separators in them too. */
    @Test
    public void savedBackupRestoresFromTheSettings() throws Exception {
        // Called here because this class has no per-test setup.
        Ui.newProcess();
        grantStorage(RuntimeEnvironment.getApplication());
        Activity a = Ui.launch(null);
        View screen = a.findViewById(android.R.id.content);
        Ui.addAlarm(a, 8, 15);
        AlarmDatabase alarms = AlarmDatabase.getInstance(a);
        BarcodeDatabase codes = BarcodeDatabase.getInstance(a);
        PlaylistDatabase playlists = PlaylistDatabase.getInstance(a);
        // Holds a plus sign, a semicolon and a newline, so every name built from it tests how the
        // backup splits its fields.
        String odd = "a+b;c\nd";
        long code = codes.insertCode("C" + odd, "Desk");
        // The only alarm's id is linked to the code, with the code id used both as codes and as
        // lock; one() fails unless there is exactly one alarm.
        codes.insertLinkWithLock(Long.parseLong(one(alarms.queryAllAlarms(new String[] {"_id"}))), "" + code, "" + code, false);
        long list = playlists.addList("P" + odd);
        playlists.addFileToList(list, "Song", "/music/song.mp3");
        String awakeKey = a.getString(StringResources.awake_music_key);
        // The awake entry names the playlist's id; after the restore it must name the restored
        // list's id instead (checked at the end). An empty string and an int are saved too.
        prefs(a).edit().putString(awakeKey, AudioUtils.encodeEntry(3, (Long) list, "0", "5", "0"))
                .putString("note_key", "n" + odd).putString("empty_key", "").putInt("count_key", 7).commit();
        Ui.tap(screen, "Menu");
        Ui.tap(screen, "Settings");
        pick(a, "Other");
        pick(a, "Save backup");
        Ui.tap(Ui.root(Ui.dialog()), "OK");
        Ui.tap(Ui.root(Ui.dialog()), "OK");
        // After both OK taps, the backup file exists and is not empty.
        assertTrue(new File(appFolder(a), "backup.icwu_bak").length() > 0);
        // Changed after saving, so only the restore can bring back the saved values: the awake
        // entry, the removed note and the empty value.
        prefs(a).edit().putString(awakeKey, "0||0|5|0").remove("note_key").putString("empty_key", "x").commit();
        a.onBackPressed();
        a.onBackPressed();
        // Added after the backup, so replacing the data must remove it.
        Ui.addAlarm(a, 10, 45);
        Ui.tap(screen, "Menu");
        Ui.tap(screen, "Settings");
        pick(a, "Other");
        pick(a, "Restore backup");
        pickFile("binary.csv");
        // Picking "binary.csv" must end in the unknown-format message before the real backup is
        // chosen.
        assertTrue(Ui.texts(Ui.root(Ui.dialog())).contains(a.getString(StringResources.backup_load_unknown_format)));
        Ui.tap(Ui.root(Ui.dialog()), "OK");
        pick(a, "Restore backup");
        pickFile("backup.icwu_bak");
        // With "Yes" the data is replaced, as the missing 10:45 alarm shows below.
        Ui.tap(Ui.root(Ui.dialog()), "Yes");
        Ui.tap(Ui.root(Ui.dialog()), "OK");
        assertTrue(top(a) instanceof MainFragment);
        Ui.frame(a.getWindow().getDecorView());
        List<String> shown = Ui.texts(Ui.any(screen, ListView.class));
        assertTrue(shown.toString(), shown.contains("08:15") && !shown.contains("10:45"));
        // Ids are read again because restored rows may get new ids, and the link must use the new
        // ones.
        String newAlarm = one(alarms.queryAllAlarms(new String[] {"_id"}));
        String newCode = one(codes.queryCodes(new String[] {"_id"}));
        assertEquals("C" + odd + " / Desk", one(codes.queryCodes(new String[] {"code", "desc"})));
        assertEquals(newAlarm + " / " + newCode + " / " + newCode,
                one(codes.queryAllLinks(new String[] {"alarmId", "codes", "lock"})));
        long newList = Long.parseLong(one(playlists.queryLists(new String[] {"_id"})));
        assertEquals("P" + odd, one(playlists.queryLists(new String[] {"name"})));
        assertEquals(newList + " / Song / /music/song.mp3", one(playlists.queryFiles(new String[] {"listId", "name", "path"})));
        assertEquals("n" + odd, prefs(a).getString("note_key", null));
        assertEquals("", prefs(a).getString("empty_key", null));
        assertEquals(7, prefs(a).getInt("count_key", 0));
        // The entry now names newList, the restored list's id.
        assertEquals(AudioUtils.encodeEntry(3, (Long) newList, "0", "5", "0"), prefs(a).getString(awakeKey, null));

        // restored again over the data: the alarm's copy links the code that is already there
        Ui.tap(screen, "Menu");
        Ui.tap(screen, "Settings");
        pick(a, "Other");
        pick(a, "Restore backup");
        pickFile("backup.icwu_bak");
        // With "No" the existing rows stay, so the restored alarm copy links the code already
        // present.
        Ui.tap(Ui.root(Ui.dialog()), "No");
        Ui.tap(Ui.root(Ui.dialog()), "OK");
        // Two links: the one from the first restore and the one from this copy, both using newCode
        // for codes and lock.
        assertEquals(2, codes.queryLinks(null, "codes = '" + newCode + "' and lock = '" + newCode + "'").getCount());
    }

    @Test
    public void legacyRestoreLoadsTheOldBackupFiles() throws Exception {
        grantStorage(RuntimeEnvironment.getApplication());
        Activity a = settings();
        appFolder(a).mkdirs();
        try (FileWriter old = new FileWriter(new File(appFolder(a), "backup_barcodes.txt"))) {
            // One barcode row in the old "code;description" form.
            old.write("OLD-4711;Kitchen\n");
        }
        try (FileWriter old = new FileWriter(new File(appFolder(a), "backup_alarms.txt"))) {
            old.write("06:45;Old;1|;1;1111100;0||0|5|0;0||0|5|0;00000000;5;0;1;0;5;0;;0;0;5\n");
        }
        HashMap<String, Object> settings = new HashMap<>();
        settings.put("legacy_setting", "kept");
        // The old settings file is a serialized HashMap, read back as preferences.
        try (ObjectOutputStream old = new ObjectOutputStream(new FileOutputStream(new File(appFolder(a), "backup_settings.txt")))) {
            old.writeObject(settings);
        }
        pick(a, "Other");
        pick(a, "Advanced");
        pick(a, "Restore old backup");
        Ui.tap(Ui.root(Ui.dialog()), "Yes");
        Ui.tap(Ui.root(Ui.dialog()), "OK");
        assertTrue(top(a) instanceof MainFragment);
        // Exactly one code "OLD-4711" after loading.
        assertEquals(1, BarcodeDatabase.getInstance(a).countCodesByCode("OLD-4711"));
        assertEquals("kept", prefs(a).getString("legacy_setting", null));
        Ui.frame(a.getWindow().getDecorView());
        assertTrue(Ui.texts(Ui.any(a.findViewById(android.R.id.content), ListView.class)).contains("06:45"));
    }

    @Test
    public void storageFilesCreateTheAppFolder() {
        grantStorage(RuntimeEnvironment.getApplication());
        Activity a = settings();
        pick(a, "Other");
        pick(a, "Advanced");
        pick(a, "Storage files");
        // The action creates the app folder with a ".nomedia" file and sets "sdcardfiles" to true.
        assertTrue(new File(appFolder(a), ".nomedia").exists());
        assertTrue(prefs(a).getBoolean("sdcardfiles", false));
    }

    @Test
    public void otherScreenShowsTermsOpensVoteAndShowsChangelog() throws Exception {
        Activity a = settings();
        pick(a, "Other");
        pick(a, "Terms of use");
        assertTrue(Ui.dialog() instanceof EulaDialog);
        Ui.tap(Ui.root(Ui.dialog()), "OK");
        pick(a, "Rate the app");
        Intent vote = started(a);
        assertEquals(Intent.ACTION_VIEW, vote.getAction());
        assertEquals(Uri.parse(a.getString(StringResources.vote_link)), vote.getData());
        // Opening the rating link also stores "voteShown" as true.
        assertTrue(prefs(a).getBoolean("voteShown", false));
        pick(a, "Advanced");
        pick(a, "What is new");
        String changes = Ui.texts(Ui.root(Ui.dialog())).toString();
        // The dialog shows the first entry of changes_texts.
        assertTrue(changes, changes.contains(a.getResources().getStringArray(ArrayResourceIds.changes_texts)[0]));
    }

    @Test
    public void privacyShowsConsentsHistoryAndMailsErasure() throws Exception {
        Activity a = settings();
        pick(a, "Consents");
        // Picked twice: the first opens the consents screen and the second its item of the same
        // title.
        pick(a, "Consents");
        assertTrue(Ui.dialog() instanceof GdprConsentDialog2);
        // Read before the toggle, so the check below proves the crash consent flipped either way.
        boolean crash = ConsentStore.getInstance(a).hasConsent(ConsentType.CRASH);
        // "Continue" is tapped until the page with the crash toggle shows, then again until the
        // consent dialog is gone.
        while (Ui.find(Ui.root(Ui.dialog()), "Crash reporting") == null) {
            Ui.tap(Ui.root(Ui.dialog()), "Continue");
        }
        Ui.tap(Ui.root(Ui.dialog()), "Crash reporting");
        while (Ui.dialog() instanceof GdprConsentDialog2) {
            Ui.tap(Ui.root(Ui.dialog()), "Continue");
        }
        Ui.tap(Ui.root(Ui.dialog()), "OK");
        assertEquals(!crash, ConsentStore.getInstance(a).hasConsent(ConsentType.CRASH));
        pick(a, "Erase my data");
        Ui.tap(Ui.root(Ui.dialog()), "Continue");
        Intent mail = started(a);
        assertArrayEquals(new String[] {a.getString(StringResources.mail_address_privacy)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The erasure mail goes to the privacy address, and its text holds the app name.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(a.getString(StringResources.app_name)));
        pick(a, "Advanced");
        pick(a, "Consent history");
        String history = Ui.texts(Ui.root(Ui.dialog())).toString();
        // The history text includes consents_history_given.
        assertTrue(history, history.contains(a.getString(StringResources.consents_history_given)));
    }

    @Test
    public void advancedSettings() throws Exception {
        Activity a = settings();
        pick(a, "Advanced");
        pick(a, "About inactivity");
        assertTrue(Ui.texts(Ui.root(Ui.dialog())).contains(a.getString(StringResources.inactivity_info_dialog_text)));
        Ui.tap(Ui.root(Ui.dialog()), "OK");
        pick(a, "24-hour format");
        // Picking "24-hour format" stores "mainUp" as true.
        assertTrue(prefs(a).getBoolean("mainUp", false));
        CheckBoxPreference sumUp = (CheckBoxPreference) SettingsScreensTest.pref(a, StringResources.alarmsumup_key);
        assertTrue(sumUp.isChecked());
        pick(a, "Sum-up screen");
        assertTrue(Ui.texts(Ui.root(Ui.dialog())).contains(a.getString(StringResources.alarmsumup_msg_ad)));
        Ui.tap(Ui.root(Ui.dialog()), "OK");
        // Sum-up is checked before and after its message, so the pick only shows the text.
        assertTrue(sumUp.isChecked());
        CheckBoxPreference blockCalls = (CheckBoxPreference) SettingsScreensTest.pref(a, StringResources.phone_block_during_alarm_key);
        pick(a, "Block calls");
        assertTrue(blockCalls.isChecked());
        Ui.tap(Ui.root(Ui.dialog()), "OK");
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // Checking "Block calls" and pressing OK asks only for READ_PHONE_STATE.
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);
        Ui.answer(a, false);
        Ui.tap(Ui.root(Ui.dialog()), "Cancel");
        // After the request is refused and the next dialog is cancelled, the box is unchecked
        // again.
        assertFalse(blockCalls.isChecked());
    }
}
