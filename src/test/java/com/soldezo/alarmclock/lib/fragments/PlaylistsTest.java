/*
 * Robolectric tests drive the playlists screen through the Ui helpers and check both the texts on
 * screen and the rows in PlaylistDatabase. Before every test, newProcess calls Ui.newProcess. Most
 * tests then reach the screen through openPlaylists, which sets the shared fields a and screen
 * that the tap calls and files() rely on, so it must run before them. MediaLibrary is registered
 * under the "media" authority in the tests that need it. It supplies the songs and the device
 * playlist shown by the music-list and import dialogs.
 */
package com.soldezo.alarmclock.lib.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.mobeta.android.dslv.DragSortListView;
import com.soldezo.alarmclock.Ui;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.ViewIds;
import com.soldezo.alarmclock.lib.activities.MusicPlayerScreen;
import com.soldezo.alarmclock.lib.alarmpreferences.AlarmDefaults;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.soldezo.alarmclock.lib.databases.PlaylistDatabase;
import com.velvatro.util.PreferencesHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

    /**
     * The activity under test, set by openPlaylists or by a direct Ui.launch; files() reaches the
     * database through it.
     */
    Activity a;
    /**
     * The activity's content view; every Ui.tap and Ui.texts on the main screen searches below it.
     */
    View screen;

    @Before
    public void newProcess() {
        // Runs before each test, so no test starts from what an earlier one left in the process.
        Ui.newProcess();
    }

    /** The playlists screen, reached from the main screen's menu and settings, with storage granted. */
    void openPlaylists() {
        a = Ui.launch(null);
        // Both storage permissions are granted before the screen opens;
        // aRefusedStorageLeavesThePlaylists skips this and ends on another screen.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen = a.findViewById(android.R.id.content);
        // The menu, settings and playlist row must be tapped in this order, since each tap opens
        // the screen that holds the next label.
        Ui.tap(screen, "Menu");
        Ui.tap(screen, "Settings");
        Ui.tapRow(screen, "Playlists");
    }

    /**
     * Creates missing parent folders, then an empty file; the stream is closed at once, so the
     * file exists with zero length.
     */
    static void file(File folder, String name) throws Exception {
        folder.mkdirs();
        new FileOutputStream(new File(folder, name)).close();
    }

    /** The device's media library (a host stand-in): two songs and one playlist that holds both. */
    public static class MediaLibrary extends ContentProvider {
        /**
         * Each row alternates column name and value, so a column's value is the cell just after
         * its name: in the first row "title" is at index 2 and "Song A" at 3.
         */
        static final String[][] SONGS = { { "_id", "1", "title", "Song A", "_data", "/music/a.mp3" },
                { "_id", "2", "title", "Song B", "_data", "/music/b.mp3" } };
        static final String[][] PLAYLISTS = { { "_id", "7", "name", "Road trip" } };

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            String path = uri.getPath();
            // Paths ending in "/playlists" get the one playlist row and paths containing
            // "/internal/" get no rows. Every other path, such as external audio or a playlist's
            // members, gets both songs, which is why the import toast counts 2 files.
            String[][] rows = path.endsWith("/playlists") ? PLAYLISTS : path.contains("/internal/") ? new String[0][] : SONGS;
            // a "column=value" selection keeps the rows that hold that value in that column
            String[] test = where == null ? null : where.replace("?", args == null ? "" : args[0]).split("=");
            MatrixCursor out = new MatrixCursor(columns);
            for (String[] row : rows) {
                List<String> cells = Arrays.asList(row);
                // A row passes when the value's index is one past the column's index. With where
                // "_id=?" and args {"2"}, the test becomes {"_id","2"}. In the second song row "2"
                // is at 1 and "_id" at 0, so the row is kept; in the first row "2" is missing
                // (-1), so that row is dropped.
                if (test == null || cells.indexOf(test[1]) == cells.indexOf(test[0]) + 1) {
                    Object[] values = new Object[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        // Each requested column takes the cell after that column's name, in the
                        // order the caller asked.
                        values[i] = cells.get(cells.indexOf(columns[i]) + 1);
                    }
                    out.addRow(values);
                }
            }
            return out;
        }

        /**
         * onCreate returns true so the provider counts as started; the write methods do nothing,
         * since the tests only read from it.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /**
     * Asked afresh on every call, because a tap may close the shown dialog or open another.
     */
    static View dialogRoot() {
        return Ui.root(Ui.dialog());
    }

    /** The files of all playlists, in their order. */
    String files() {
        // The file rows of every list are read together, ordered by "ord", so the string gives
        // each list's files in their stored order, for example "Song B=/music/b.mp3;".
        Cursor c = PlaylistDatabase.getInstance(a).queryFiles(new String[] { "name", "path" }, "ord");
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            out.append(c.getString(0)).append("=").append(c.getString(1)).append(";");
        }
        c.close();
        return out.toString();
    }

    @Test
    public void createAPlaylistAndAddFilesAFolderAndAStream() throws Exception {
        // Registers MediaLibrary under "media" so the app's media queries reach it.
        Robolectric.setupContentProvider(MediaLibrary.class, "media");
        // External storage must report mounted for the file browser to list it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        file(storage, "wake.mp3");
        File music = new File(storage, "Music");
        // Music holds one .mp3 and one .txt; the toast later counts 1 file, so only the song is
        // added from the folder.
        file(music, "one.mp3");
        file(music, "notes.txt");
        openPlaylists();
        assertEquals("[Playlists, Info, Add, Import, No playlists yet]", Ui.texts(screen).toString());

        Ui.tap(screen, "Add");
        Ui.first(dialogRoot(), EditText.class).setText("Morning");
        Ui.tap(dialogRoot(), "OK");
        // After OK, the screen shows the new, empty list.
        assertEquals("[Morning, Menu, Add, No files]", Ui.texts(screen).toString());

        Ui.tap(screen, "Add");
        // in each list the first tap plays a song, the second adds it
        Ui.tap(dialogRoot(), "From the music list");
        Ui.tapRow(dialogRoot(), "Song B");
        Ui.tapRow(dialogRoot(), "Song B");
        Ui.tap(dialogRoot(), "With the file browser");
        Ui.tapRow(dialogRoot(), "wake.mp3");
        Ui.tapRow(dialogRoot(), "wake.mp3");
        // A single tap on the folder row opens it, so "Add folder" adds from Music, as the toast
        // names.
        Ui.tapRow(dialogRoot(), "Music");
        Ui.tap(dialogRoot(), "Add folder");
        assertEquals("Added from " + music + ": 1 files", ShadowToast.getTextOfLatestToast());

        Ui.tap(dialogRoot(), "Internet stream");
        List<EditText> fields = Ui.all(dialogRoot(), EditText.class);
        fields.get(0).setText("Radio");
        fields.get(1).setText("127.0.0.1:8000/live");
        Ui.tap(dialogRoot(), "Add stream");
        // an address never tested is added only when confirmed
        assertTrue(Ui.texts(dialogRoot()).contains("The stream could not be tested."));
        Ui.press("OK");
        Ui.press("OK");
        // The four files appear in the order they were added.
        assertEquals("[Morning, Menu, Add, Song B, wake.mp3, one.mp3, Radio]", Ui.texts(screen).toString());
        // the adding dialog opens again on the tab used last
        Ui.tap(screen, "Add");
        // The "Address" field belongs to the stream tab, the one used last.
        assertNotNull(Ui.find(dialogRoot(), "Address"));
        // The library song keeps its "_data" path; browser files get absolute paths under storage.
        assertEquals("Song B=/music/b.mp3;wake.mp3=" + storage + "/wake.mp3;one.mp3=" + music + "/one.mp3;Radio=http://127.0.0.1:8000/live;",
                files());
    }

    @Test
    public void anOpenedPlaylistIsReorderedPlayedRenamedAndDeleted() {
        // The list and alarms are written straight to the databases, before the playlists screen
        // exists.
        a = Ui.launch(null);
        PlaylistDatabase lists = PlaylistDatabase.getInstance(a);
        long list = lists.addList("Morning");
        for (String name : new String[] { "one", "two", "three" }) {
            lists.addFileToList(list, name, "/music/" + name + ".mp3");
        }
        AlarmDatabase alarms = AlarmDatabase.getInstance(a);
        // The sound value refers to the new list's id; its field at index 3, here 7, is the volume
        // that must survive the delete.
        long alarm = AlarmDefaults.createAlarmWithDays(a, alarms, "06:45", "", "1111100");
        alarms.updateAlarmField(alarm, "sound", "3|" + list + "|0|7|Morning");
        // a list whose id starts with this one's digits is another list
        long other = AlarmDefaults.createAlarmWithDays(a, alarms, "07:30", "", "1111100");
        // With list id 1 this gives "3|10|0|7|Ten", which names list 10 and must come through the
        // delete unchanged.
        String otherSound = "3|" + list + "0|0|7|Ten";
        alarms.updateAlarmField(other, "sound", otherSound);
        String awakeKey = a.getString(StringResources.awake_music_key);
        PreferencesHelper.getPreferences(a).edit().putString(awakeKey, "3|" + list + "|0|4|Morning").commit();
        // The first activity is closed and a new one opened through openPlaylists, now over the
        // prepared data.
        a.finish();
        openPlaylists();
        Ui.tapRow(screen, "Morning");
        assertEquals("[Morning, Menu, Add, one, two, three]", Ui.texts(screen).toString());

        // a drop of the first row below the third, as the drag list reports it
        DragSortListView rows = Ui.first(screen, DragSortListView.class);
        // Moving index 0 to 2 turns one, two, three into two, three, one.
        rows.moveItem(0, 2);
        // a tap on the second row's delete handle
        Ui.frame(screen);
        View handle = rows.getChildAt(1).findViewById(ViewIds.delete_handle);
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        // The centre of the handle, in window coordinates.
        float x = at[0] + handle.getWidth() / 2f, y = at[1] + handle.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 50 ms apart, make one tap.
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // the row slides away first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The delete removes the second row, "three", from two, three, one.
        assertEquals("[Morning, Menu, Add, two, one]", Ui.texts(screen).toString());
        a.onBackPressed();
        Ui.idle();
        // Reopening shows the new order was stored, not only drawn.
        Ui.tapRow(screen, "Morning");
        assertEquals("[Morning, Menu, Add, two, one]", Ui.texts(screen).toString());

        Ui.tap(screen, "Menu");
        Ui.tap(screen, "Play");
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(MusicPlayerScreen.class.getName(), play.getComponent().getClassName());
        // The started player gets the list's id in the "MUSIC" extra, with the "TEST" flag set.
        assertEquals("3|" + list + "|0|7|0", play.getStringExtra("MUSIC"));
        assertTrue(play.getBooleanExtra("TEST", false));

        Ui.tap(screen, "Menu");
        Ui.tap(screen, "Rename");
        Ui.first(dialogRoot(), EditText.class).setText("Evening");
        Ui.press("OK");
        assertEquals("[Evening, Menu, Add, two, one]", Ui.texts(screen).toString());
        Ui.tap(screen, "Menu");
        Ui.tap(screen, "Info");
        assertTrue(Ui.texts(dialogRoot()).contains("Add files, folders or streams."));
        Ui.dialog().dismiss();

        // deleting a list in use names its users and gives them the default sound at their volume
        Ui.tap(screen, "Menu");
        Ui.tap(screen, "Delete");
        // The 07:30 alarm is not named: its list id only begins with this list's digits.
        assertTrue(Ui.texts(dialogRoot()).contains("Are you sure?\n\nThis playlist is used by:\nAlarms:\n06:45AM (no description)\n\nThe awake test"));
        Ui.press("Delete");
        assertEquals("[Playlists, Info, Add, Import, No playlists yet]", Ui.texts(screen).toString());
        String sound = alarms.getAlarmField(alarm, "sound");
        assertFalse(sound, sound.startsWith("3|"));
        // Index 3 still holds the alarm's volume 7, and below, the awake setting's 4.
        assertEquals("7", sound.split("\\|")[3]);
        String awake = PreferencesHelper.getPreferences(a).getString(awakeKey, null);
        assertFalse(awake, awake.startsWith("3|"));
        assertEquals("4", awake.split("\\|")[3]);
        assertEquals(otherSound, alarms.getAlarmField(other, "sound"));
        // The deleted list's file rows are removed with it.
        assertEquals(0, lists.countFiles(list));
    }

    @Test
    public void devicePlaylistsAreImportedWithTheSecondTap() {
        Robolectric.setupContentProvider(MediaLibrary.class, "media");
        openPlaylists();
        // The import runs twice. The first tap on a row gives the toast with the file count and
        // the second imports; the second round also meets the name already in use.
        for (int i = 0; i < 2; i++) {
            Ui.tap(screen, "Import");
            Ui.tapRow(dialogRoot(), "Road trip");
            assertEquals("Import the playlist with 2 files?", ShadowToast.getTextOfLatestToast());
            Ui.tapRow(dialogRoot(), "Road trip");
            if (i == 1) {
                // a name in use: asked first, then imported under the next free name
                assertTrue(Ui.texts(dialogRoot()).contains("This playlist already exists."));
                Ui.press("OK");
            }
            Ui.press("OK");
        }
        // The second copy takes the name with "(2)" appended.
        assertEquals("[Playlists, Info, Add, Import, Road trip, Road trip(2)]", Ui.texts(screen).toString());
        // a new list may not take a name in use
        Ui.tap(screen, "Add");
        Ui.first(dialogRoot(), EditText.class).setText("Road trip");
        assertTrue(Ui.texts(dialogRoot()).contains("This name is already used."));
        // OK stays disabled while the typed name matches an existing list.
        assertFalse(Ui.find(dialogRoot(), "OK").isEnabled());
        Ui.dialog().dismiss();
        Ui.tapRow(screen, "Road trip(2)");
        // The imported files follow the provider's song order.
        assertEquals("[Road trip(2), Menu, Add, Song A, Song B]", Ui.texts(screen).toString());
    }

    @Test
    public void aRefusedStorageLeavesThePlaylists() {
        // No permissions are granted here, unlike openPlaylists.
        a = Ui.launch(null);
        screen = a.findViewById(android.R.id.content);
        Ui.tap(screen, "Menu");
        Ui.tap(screen, "Settings");
        Ui.tapRow(screen, "Playlists");
        BarcodeManagerTest.refuse(a, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The refusal leaves the playlists screen; the screen shown instead holds "Smooth
        // wake-up".
        assertTrue(Ui.texts(screen).contains("Smooth wake-up"));
    }
}
