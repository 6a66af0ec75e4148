package com.soldezo.alarmclock.lib.fragments.prefs;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;

import com.soldezo.alarmclock.Ui;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Task settings, from the main menu's "Tasks": a task's values per difficulty are saved, reset and tried. */
@RunWith(RobolectricTestRunner.class)
public class TaskSettingsTest {

    @Test
    public void perDifficultySaveResetTestAndBack() {
        Activity main = Ui.launch(null);
        View screen = main.findViewById(android.R.id.content);
        Ui.tap(screen, "Menu");
        Ui.tap(screen, "Tasks");
        Ui.tapRow(screen, "Repeat");

        // a value saved for Easy stays Easy's: Hard shows its own, and Easy shows the saved one again
        choose(screen, "Board size", "Medium");
        Ui.tapRow(screen, "Save");
        choose(screen, "Easy", "Hard");
        assertEquals("Big", after(screen, "Board size"));
        choose(screen, "Hard", "Easy");
        assertEquals("Medium", after(screen, "Board size"));
        Ui.tapRow(screen, "Reset");
        Ui.tap(Ui.root(Ui.dialog()), "OK");
        assertEquals("Small", after(screen, "Board size"));

        // back from this second-level screen returns to the tasks list, asking first to save a change
        choose(screen, "Board size", "Big");
        back(main);
        Ui.tap(Ui.root(Ui.dialog()), "Yes");
        assertEquals("Rewrite", after(screen, "Shake"));
        Ui.tapRow(screen, "Repeat");
        assertEquals("Big", after(screen, "Board size"));

        // the task tried from here runs on its own screen; back returns here
        Ui.tapRow(screen, "Test");
        assertTrue(Ui.texts(screen).contains("Task test"));
        back(main);
        assertEquals("Big", after(screen, "Board size"));
        back(main);
        back(main);
        assertNotNull(Ui.find(screen, "Add"));
    }

    @Test
    public void aRangeKeepsItsSmallestGapAndCancelKeepsTheSavedRange() {
        Activity main = Ui.launch(null);
        View screen = main.findViewById(android.R.id.content);
        Ui.tap(screen, "Menu");
        Ui.tap(screen, "Tasks");
        Ui.tapRow(screen, "Math");
        String saved = after(screen, "Number range");
        Ui.tapRow(screen, "Number range");
        List<SeekBar> bars = Ui.all(Ui.root(Ui.dialog()), SeekBar.class);
        bars.get(1).setProgress(30);
        bars.get(0).setProgress(10);
        // the upper end dragged within the smallest gap of 5 stops at that gap
        bars.get(1).setProgress(14);
        assertTrue(Ui.texts(Ui.root(Ui.dialog())).contains("10-15"));
        Ui.tap(Ui.root(Ui.dialog()), "Cancel");
        Ui.tapRow(screen, "Number range");
        assertTrue(Ui.texts(Ui.root(Ui.dialog())).contains(saved));
    }

    private static void choose(View screen, String row, String item) {
        Ui.tapRow(screen, row);
        Ui.tapRow(Ui.root(Ui.dialog()), item);
    }

    /** The text shown after that text on the screen (a setting's summary). */
    private static String after(View screen, String text) {
        Ui.frame(screen);
        List<String> texts = Ui.texts(screen);
        return texts.get(texts.indexOf(text) + 1);
    }

    private static void back(Activity main) {
        main.onBackPressed();
        Ui.idle();
    }
}
