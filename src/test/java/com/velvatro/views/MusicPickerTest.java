package com.velvatro.views;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Spinner;

import com.soldezo.alarmclock.Ui;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

/** The sound picker of the alarm editor: a chosen sound reaches the alarm being edited. */
@RunWith(RobolectricTestRunner.class)
public class MusicPickerTest {

    /**
     * Noise, a file through the file chooser (the storage permission granted for it reaches the waiting type
     * change) and a ringtone, each shown on the editor's Sound row; the last one is saved with the alarm.
     */
    @Test
    public void chosenSoundReachesTheAlarm() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        assertTrue(music.mkdirs() && new File(music, "song.mp3").createNewFile());
        ShadowContentResolver.registerProviderInternal("media", new Ringtones());
        Activity main = Ui.launch(null);
        View screen = main.findViewById(android.R.id.content);
        Ui.tap(screen, "Add");
        Ui.tap(Ui.root(Ui.dialog()), "Modify");

        // the picker asks for storage first; the person refuses
        Ui.tapRow(screen, "Sound");
        Ui.tap(Ui.root(Ui.dialog()), "OK");
        Ui.answer(main, false);
        Ui.tap(Ui.root(Ui.dialog()), "Cancel");
        View picker = Ui.root(Ui.dialog());
        Ui.tap(picker, "Noise 1");
        Ui.tapRow(Ui.root(Ui.dialog()), "Noise 3");
        Ui.tap(Ui.root(Ui.dialog()), "OK");
        Ui.tap(picker, "OK");
        assertNotNull(Ui.find(screen, "Loud noise: Noise 3   Volume 7"));

        // a single file needs the permission: the type changes once it is granted
        Ui.tapRow(screen, "Sound");
        picker = Ui.root(Ui.dialog());
        Ui.any(picker, Spinner.class).setSelection(2, false); // a pick in its list (one-argument form: Robolectric tells the listener twice)
        Ui.idle();
        Ui.tap(Ui.root(Ui.dialog()), "OK");
        assertNotNull(Ui.find(picker, "Noise 3")); // until the answer comes, the noise stays
        Ui.answer(main, true);
        // OK without a chosen file is refused: the picker stays open, the alarm keeps its sound
        Ui.tap(picker, "OK");
        assertNotSame(picker, Ui.root(Ui.dialog()));
        Ui.tap(Ui.root(Ui.dialog()), "OK");
        assertTrue(picker.isShown());
        assertNotNull(Ui.find(screen, "Loud noise: Noise 3   Volume 7"));
        Ui.tap(picker, "No music");
        Ui.tapRow(Ui.root(Ui.dialog()), "Music");
        Ui.tapRow(Ui.root(Ui.dialog()), "song.mp3");
        Ui.tap(Ui.root(Ui.dialog()), "OK");
        Ui.tap(picker, "OK");
        assertNotNull(Ui.find(screen, "Single file: song.mp3   Volume 7"));

        // a ringtone from the device's media store is saved with the new alarm
        Ui.tapRow(screen, "Sound");
        picker = Ui.root(Ui.dialog());
        Ui.any(picker, Spinner.class).setSelection(1, false); // a pick in its list (one-argument form: Robolectric tells the listener twice)
        Ui.idle();
        Ui.tap(picker, "No music");
        Ui.tapRow(Ui.root(Ui.dialog()), "Bells");
        Ui.tap(Ui.root(Ui.dialog()), "OK");
        Ui.tap(picker, "OK");
        Ui.tap(screen, "Create");
        Cursor c = AlarmDatabase.getInstance(main).queryAlarms(null, "sound = '1|/ringtones/Bells.ogg|0|7|Bells'");
        assertEquals(1, c.getCount());
        c.close();
    }

    /** The device's media store, stand-in: one ringtone among the phone's own sounds. */
    static class Ringtones extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(columns);
            if (uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) {
                c.addRow(columns.length == 1 ? new Object[] {"Bells"} : new Object[] {1, "Bells", "/ringtones/Bells.ogg"});
            }
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
