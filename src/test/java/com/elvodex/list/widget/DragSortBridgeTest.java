package com.elvodex.list.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.soldezo.alarmclock.Ui;
import com.soldezo.alarmclock.lib.activities.ActivityMain;
import com.soldezo.alarmclock.lib.databases.PlaylistDatabase;
import com.soldezo.alarmclock.lib.fragments.MusicFilesManagerFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Drops and removals on the playlist screen's drag-sort list reach its ReorderCursorAdapter and the database. */
@RunWith(RobolectricTestRunner.class)
public class DragSortBridgeTest {

    @Test
    public void droppedAndRemovedSongsAreStoredWhenThePlaylistScreenCloses() {
        Activity main = Ui.launch(null);
        PlaylistDatabase db = PlaylistDatabase.getInstance(main);
        long list = db.addList("Morning");
        for (String song : new String[] {"A", "B", "C", "D"}) {
            db.addFileToList(list, song, "/music/" + song + ".mp3");
        }
        // the playlist screen, opened as the playlists screen opens it
        Bundle args = new Bundle();
        args.putLong("listId", list);
        Fragment screen = new MusicFilesManagerFragment();
        screen.setArguments(args);
        ActivityMain.replaceFragment(screen);
        Ui.idle();
        Ui.frame(main.getWindow().getDecorView());
        SwipeListView songs = Ui.first(screen.getView(), SwipeListView.class);
        ReorderCursorAdapter adapter = (ReorderCursorAdapter) songs.getInputAdapter();

        songs.moveItem(0, 2);
        assertEquals("[B, C, A, D]", Ui.texts(songs).toString());
        songs.removeItem(3);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(3, adapter.getCount());
        assertEquals("[B, C, A]", Ui.texts(songs).toString());

        main.onBackPressed();
        Ui.idle();
        List<String> stored = new ArrayList<>();
        Cursor c = db.queryListFiles(list, new String[] {"name"}, "ord");
        while (c.moveToNext()) {
            stored.add(c.getString(0));
        }
        c.close();
        assertEquals("[B, C, A]", stored.toString());
        db.removeFilesOfList(list);
        db.removeList(list);
    }
}
