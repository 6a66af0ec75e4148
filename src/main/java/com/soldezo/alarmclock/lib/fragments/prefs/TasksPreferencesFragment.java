/*
 * Shows the list of eight alarm tasks and opens the settings screen for whichever one is tapped.
 * Each entry's preference key is its position plus one, "1" to "8". Its click listener builds a
 * bundle from three arrays indexed by the same position and replaces the current fragment with
 * that task's own settings fragment. onCreate reads the "startedFrom" argument that newInstance
 * stores. When tracking is enabled, onCreate puts a TasksConfigTracker in a static field, which
 * other code reads through getTracker and which is closed when the user leaves the screen.
 */
package com.soldezo.alarmclock.lib.fragments.prefs;

import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.app.Fragment;

import com.soldezo.alarmclock.lib.ArrayResourceIds;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.XmlIds;
import com.soldezo.alarmclock.lib.activities.ActivityMain;
import com.velvatro.tracking.TrackingHub;
import com.velvatro.alarm.tracking.TasksConfigTracker;
import com.velvatro.logger.LogSenderActivity;
import com.velvatro.logger.Logger;

public class TasksPreferencesFragment extends BasePreferenceFragment {

    /**
     * Shared by all instances. It is set only when analytics is enabled and cleared by whichever
     * of onDestroy or allowBackPress runs first, so onConfigClosed() runs at most once per tracker.
     */
    protected static TasksConfigTracker tracker = null;

    /**
     * Indexed by task position 0 to 7, in step with taskTitleRes and taskPrefRes. Positions 4, 6
     * and 7 hold array ids instead of single strings, and these are exactly the positions where
     * taskTitleRes is nonzero.
     */
    final int[] taskInfoTextRes = new int[]{
            StringResources.math_task_info,
            StringResources.memr_task_info,
            StringResources.order_task_info,
            StringResources.repeat_task_info,
            ArrayResourceIds.scan_task_info_texts,
            StringResources.shake_task_info,
            ArrayResourceIds.rewrite_task_info_texts,
            ArrayResourceIds.pairs_task_info_texts};
    /**
     * Zero means the task has one info text. A nonzero entry makes the listener add "multi" = true
     * and "titleRes" to the bundle.
     */
    final int[] taskTitleRes = new int[]{0,0,0,0,ArrayResourceIds.scan_task_info_titles,0,ArrayResourceIds.rewrite_task_info_titles,ArrayResourceIds.pairs_task_info_titles};
    /**
     * Preference XML for each task, sent to the task fragment as "prefRes".
     */
    final int[] taskPrefRes = new int[]{
            XmlIds.tasks_preferences_math,
            XmlIds.tasks_preferences_memory,
            XmlIds.tasks_preferences_order,
            XmlIds.tasks_preferences_repeat,
            XmlIds.tasks_preferences_barcode,
            XmlIds.tasks_preferences_shake,
            XmlIds.tasks_preferences_rewrite,
            XmlIds.tasks_preferences_pairs
    };
    /**
     * Stores the caller id under "startedFrom", which onCreate reads back to create the tracker.
     */
    public static TasksPreferencesFragment newInstance(int guiStartedFrom) {
        TasksPreferencesFragment fragment = new TasksPreferencesFragment();
        Bundle args = new Bundle();
        args.putInt("startedFrom", guiStartedFrom);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null when tracking is disabled or after the tracker has been closed.
     */
    public static TasksConfigTracker getTracker(){
        return tracker;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(XmlIds.tasks_preferences);
        // Stays -1 if the fragment was built without arguments, because getArguments() then
        // returns null and the exception is only logged.
        int startedFrom = -1;
        try {
            startedFrom = getArguments().getInt("startedFrom");
        } catch (Exception ex) {
            Logger.logExceptionDetails(ex,"creating TasksConfigTracker");
        }
        if(TrackingHub.isEnabled()) {
            tracker = new TasksConfigTracker(startedFrom);
        }

        // The bound 8 must match the length of all three arrays and the keys "1" to "8" in
        // tasks_preferences. A missing key makes findPreference return null, and the next line
        // then throws.
        for(int i=0;i<8;i++) {
            // Copied to a final local so that each listener captures its own position.
            final int index = i;
            Preference pref = findPreference("" +(index+1));
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Fragment fragment = null;

                    Bundle bundle = new Bundle();
                    bundle.putInt("prefRes", taskPrefRes[index]);
                    bundle.putInt("descRes", taskInfoTextRes[index]);
                    bundle.putInt("taskId", index);
                    if(taskTitleRes[index]!=0) {
                        bundle.putBoolean("multi", true);
                        bundle.putInt("titleRes", taskTitleRes[index]);
                    }
                    // Position 5 gets a difficulty value of 2. Every other task gets 1.
                    bundle.putInt("taskDiff",(index == 5 ? 2 : 1));


                    // The case order must follow the array order. For example, position 4 pairs
                    // TaskPreferencesBarcode with tasks_preferences_barcode.
                    switch(index) {
                        case 0:
                            fragment = new TaskPreferencesMath();
                            break;
                        case 1:
                            fragment = new TaskPreferencesMemory();
                            break;
                        case 2:
                            fragment = new TaskPreferencesOrder();
                            break;
                        case 3:
                            fragment = new TaskPreferencesRepeat();
                            break;
                        case 4:
                            fragment = new TaskPreferencesBarcode();
                            break;
                        case 5:
                            fragment = new TaskPreferencesShake();
                            break;
                        case 6:
                            fragment = new TaskPreferencesRewrite();
                            break;
                        case 7:
                            fragment = new TaskPreferencesPairs();
                            break;
                    }
                    // Reached only if the position falls outside 0 to 7, which this loop does not
                    // produce.
                    if (fragment == null)
                    {
                        Logger.logException(new Exception("fragment null"));
                        LogSenderActivity.showUnknownError(getActivity());
                    }
                    else
                    {
                        fragment.setArguments(bundle);
                        ActivityMain.replaceFragment(fragment);
                    }
                    return true;
                }
            });
        }

    }
    @Override
    public void onDestroy() {
        // Nulled after finishing so allowBackPress does not finish the same tracker again.
        if(tracker!=null) {
            tracker.onConfigClosed();
            tracker = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean allowBackPress() {
        // A back press closes the tracker before the base class decides. Setting the field to null
        // keeps onDestroy from closing it a second time.
        if(tracker!=null) {
            tracker.onConfigClosed();
            tracker = null;
        }
        return super.allowBackPress();
    }
}
