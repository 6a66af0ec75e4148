package com.soldezo.alarmclock.lib;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.soldezo.alarmclock.lib.alarmpreferences.AlarmDefaults;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.soldezo.alarmclock.lib.databases.BarcodeDatabase;
import com.soldezo.alarmclock.lib.databases.PlaylistDatabase;
import com.velvatro.media.AudioUtils;
import com.velvatro.util.PreferencesHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A backup file written by BackupManager gives back the same alarms, codes, playlists and settings. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static String one(Cursor c) {
        assertEquals(1, c.getCount());
        c.moveToFirst();
        StringBuilder row = new StringBuilder(c.getString(0));
        for (int i = 1; i < c.getColumnCount(); i++) {
            row.append(" / ").append(c.getString(i));
        }
        c.close();
        return row.toString();
    }

    @Test
    public void restoreGivesBackWhatWasSaved() throws Exception {
        AlarmDatabase alarms = AlarmDatabase.getInstance(app);
        BarcodeDatabase codes = BarcodeDatabase.getInstance(app);
        PlaylistDatabase playlists = PlaylistDatabase.getInstance(app);
        alarms.deleteAllAlarms();
        codes.deleteAllCodes();
        codes.deleteAllLinks();
        playlists.removeAllFiles();
        playlists.removeAllLists();
        String odd = "a+b;c\nd";
        long alarm = AlarmDefaults.createAlarmWithDays(app, alarms, "07:30", "Work", "1111100");
        long code = codes.insertCode("C" + odd, "Desk");
        codes.insertLinkWithLock(alarm, "" + code, "" + code, false);
        long list = playlists.addList("P" + odd);
        playlists.addFileToList(list, "Song", "/music/song.mp3");
        SharedPreferences prefs = PreferencesHelper.getPreferences(app);
        String awakeKey = app.getString(StringResources.awake_music_key);
        prefs.edit().putString(awakeKey, AudioUtils.encodeEntry(3, (Long) list, "0", "5", "0"))
                .putString("note_key", "n" + odd).putInt("count_key", 7).commit();

        File file = new File(app.getFilesDir(), "backup.txt");
        BackupManager.writeBackup(app, file);
        prefs.edit().putString(awakeKey, "0||0|5|0").remove("note_key").commit();
        BufferedReader in = new BufferedReader(new FileReader(file));
        BackupManager.restoreBackup(app, in, BackupManager.readBackupVersion(app, in), true);
        in.close();

        String restored = one(alarms.queryAllAlarms(new String[] {"_id", "time", "desc", "days"}));
        String newAlarm = restored.split(" / ")[0];
        assertEquals(newAlarm + " / 07:30 / Work / 1111100", restored);
        String newCode = one(codes.queryCodes(new String[] {"_id"}));
        assertEquals("C" + odd + " / Desk", one(codes.queryCodes(new String[] {"code", "desc"})));
        assertEquals(newAlarm + " / " + newCode + " / " + newCode,
                one(codes.queryAllLinks(new String[] {"alarmId", "codes", "lock"})));
        long newList = Long.parseLong(one(playlists.queryLists(new String[] {"_id"})));
        assertEquals("P" + odd, one(playlists.queryLists(new String[] {"name"})));
        assertEquals(newList + " / Song / /music/song.mp3", one(playlists.queryFiles(new String[] {"listId", "name", "path"})));
        assertEquals("n" + odd, prefs.getString("note_key", null));
        assertEquals(7, prefs.getInt("count_key", 0));
        assertEquals(AudioUtils.encodeEntry(3, (Long) newList, "0", "5", "0"), prefs.getString(awakeKey, null));
        // the databases outlive this test: leave them empty for the next
        codes.deleteAllCodes();
        codes.deleteAllLinks();
        playlists.removeAllFiles();
        playlists.removeAllLists();
    }
}
