/*
 * Builds the expandable advanced-settings block of an alarm and keeps it in step with five stored
 * values: a smooth wake-up checkbox, a task-order button, a random-tasks button and an after-alarm
 * application button, each with a caption. Values arrive through update() and are kept in fields
 * that the getters return. The widgets exist only after createView(), so the ready flag holds back
 * refreshIfReady() until then, and createView() replays the stored values at its end. The button
 * labels are derived from the stored strings: tasksOrder as a '|'-separated list of integers,
 * tasksRandomLock as one flag character per task, and application as a package name or "0".
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.ArrayResourceIds;
import com.soldezo.alarmclock.lib.DimenResourceIds;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.activities.ActivityMain;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.soldezo.alarmclock.lib.fragments.prefs.SmoothWakeUpPreferencesFragment;
import com.velvatro.dialog.AppListLoader;
import com.velvatro.logger.Logger;
import com.velvatro.util.DeviceUtils;
import com.velvatro.views.TextButton;

public class AdvancedSettingsPreference extends ExpandablePreference
{
    /**
     * Created in createView() and null before it, which is why refreshIfReady() checks ready
     * before touching any of these widgets.
     */
    TextButton tasksOrderButton;
    TextButton randomTasksButton;
    TextButton applicationButton;
    CheckBox smoothWakeUpCheckBox;

    /**
     * Current values, set by update() and returned by the getters; package-private, so other
     * classes in this package can read and change them.
     */
    boolean smoothWakeUp;
    int tasksRandomNo;
    String tasksRandomLock, application, tasksOrder;
    /**
     * Display names indexed by task type, loaded in createView(); both label builders index into
     * it, so it has to be loaded before the first refresh.
     */
    String[] taskNames;

    /**
     * Set only at the end of createView(); update() calls that arrive earlier just store their
     * values.
     */
    boolean ready = false;

    public AdvancedSettingsPreference(Context context)
    {
        // Starts with the hidden summary, the same text collapse() sets.
        super(context, context.getString(StringResources.advanced_settings_text));
        setSummary(StringResources.advanced_hidden);
    }

    /**
     * Stacks the checkbox and its caption, the advanced button, then caption-and-button pairs for
     * task order, random tasks and the application. The three value buttons start with no text;
     * their labels come from the refresh at the end.
     */
    @Override
    protected View createView()
    {
        LinearLayout expandedArea = new LinearLayout(context);
        expandedArea.setOrientation(LinearLayout.VERTICAL);
        expandedArea.setPadding(5, 5, 5, 15);

        smoothWakeUpCheckBox = new CheckBox(context);
        smoothWakeUpCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        smoothWakeUpCheckBox.setText(StringResources.smooth_title);
        smoothWakeUpCheckBox.setOnClickListener(new PreferenceClickListener(this));
        smoothWakeUpCheckBox.setOnCheckedChangeListener(new MultiChoiceCheckedListener(this));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
        expandedArea.addView(smoothWakeUpCheckBox, params);

        TextView smoothText = new TextView(context);
        smoothText.setText(StringResources.smooth_text);
        smoothText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        expandedArea.addView(smoothText);

        TextButton advancedButton = new TextButton(context);
        advancedButton.setText(StringResources.advanced_button);
        advancedButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        advancedButton.setGravity(Gravity.CENTER);
        advancedButton.setOnClickListener(new OpenDialogClickListener(this));
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
        // The 20 px bottom margins separate each button from the caption below it.
        params2.bottomMargin = 20;
        expandedArea.addView(advancedButton, params2);

        TextView orderText = new TextView(context);
        orderText.setText(StringResources.taskorder_text);
        orderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        expandedArea.addView(orderText);

        tasksOrderButton = new TextButton(context);
        tasksOrderButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tasksOrderButton.setGravity(Gravity.CENTER);
        tasksOrderButton.setOnClickListener(new OpenPickerClickListener(this));
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
        params3.bottomMargin = 20;
        expandedArea.addView(tasksOrderButton, params3);

        TextView randomText = new TextView(context);
        randomText.setText(StringResources.randomtasks_text);
        randomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        expandedArea.addView(randomText);

        randomTasksButton = new TextButton(context);
        randomTasksButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        randomTasksButton.setGravity(Gravity.CENTER);
        randomTasksButton.setOnClickListener(new ToggleClickListener(this));
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
        params4.bottomMargin = 20;
        expandedArea.addView(randomTasksButton, params4);

        TextView afterAppText = new TextView(context);
        afterAppText.setText(StringResources.afterapp_text);
        afterAppText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        expandedArea.addView(afterAppText);

        applicationButton = new TextButton(context);
        applicationButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Text is only vertically centred so it sits beside the icon that
        // updateApplicationButton() puts on the left, while params5 centres the button itself in
        // the column.
        applicationButton.setGravity(Gravity.CENTER_VERTICAL);
        applicationButton.setPadding(5, 5, 5, 5);
        applicationButton.setOnClickListener(new HelpClickListener(this));
        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
        params5.bottomMargin = 20;
        params5.gravity = Gravity.CENTER;
        expandedArea.addView(applicationButton, params5);

        // Runs before ready is set, so the application label can appear even if no task data has
        // arrived; with a null application it only logs.
        updateApplicationButton();
        // Loaded before ready is set, because refreshIfReady() builds the order and random-task
        // labels by indexing this array.
        taskNames = resources.getStringArray(ArrayResourceIds.wake_up_methods_short);

        ready = true;
        // Applies any values stored by an earlier update(); does nothing while tasksOrder is still
        // null.
        refreshIfReady();

        return expandedArea;
    }

    /**
     * Passes the task names and the current order string to the order dialog; OrderDismissListener
     * is attached before show(), so it runs however the dialog closes.
     */
    final void toggle()
    {
        // open separate dialog
        Dialog dialog = new OrderDialog(this, context, taskNames, tasksOrder);
        dialog.setOnDismissListener(new OrderDismissListener(this));
        dialog.show();
    }

    final void showRandomTasksDialog()
    {
        // Hands the current count and lock string to the randomize dialog; IntervalDismissListener
        // is attached before show().
        Dialog dialog = new RandomizeDialog(this, context, tasksRandomNo, tasksRandomLock);
        dialog.setOnDismissListener(new IntervalDismissListener(this));
        dialog.show();
    }

    /**
     * Gives AppListLoader the current package value and a TextValueListener; this method itself
     * changes no field.
     */
    final void pickApplication()
    {
        AppListLoader loader = new AppListLoader();
        loader.loadApps(context, application, new TextValueListener(this));
    }

    /**
     * Sets the application button from the stored value: null leaves the button untouched, logs
     * and calls dumpAlarms() with any failure only logged; "0" shows the no-app message; anything
     * else is looked up as a package name.
     */
    final void updateApplicationButton()
    {
        PackageManager packageManager = context.getPackageManager();

        // Square icon edge in pixels from a dimension resource; getDimensionPixelSize rounds to
        // whole pixels.
        int iconSize = context.getResources().getDimensionPixelSize(DimenResourceIds.alarm_pref_app_icon);
        if (application == null)
        {
            Logger.log("application preference mApplication == null");
            try
            {
                AlarmDatabase.getInstance(context).dumpAlarms();
            }
            catch (Exception e)
            {
                Logger.log("couldnt print alarms: " + e.getMessage());
            }
            return;
        }

        if (application.equals("0"))
        {
            applicationButton.setText(StringResources.apprun_no_app_message);
            // Clearing the drawables removes the icon of any app shown before.
            applicationButton.setCompoundDrawables(null, null, null, null);
        }
        else
        {
            try
            {
                // A package that is not installed raises NameNotFoundException and ends in the
                // not-found text.
                ApplicationInfo info = packageManager.getApplicationInfo(application, PackageManager.GET_META_DATA);

                applicationButton.setText(packageManager.getApplicationLabel(info));

                Drawable icon = packageManager.getApplicationIcon(info);
                // setCompoundDrawables uses the bounds as given, so they are set first; without
                // them the icon would draw nothing.
                icon.setBounds(0, 0, iconSize, iconSize);
                applicationButton.setCompoundDrawables(icon, null, null, null);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                if (applicationButton != null)
                {
                    applicationButton.setText(StringResources.apprun_app_not_found);
                    applicationButton.setCompoundDrawables(null, null, null, null);
                }
            }
        }
    }

    final void openSmoothWakeUpPreferences()
    {
        ActivityMain.replaceFragment(new SmoothWakeUpPreferencesFragment());
    }

    /**
     * Builds the order label from tasksOrder, which needs at least nine integer entries: 0-7 are
     * task types indexing taskNames, 8 is the flag, and entries from 9 on are 0-based positions.
     * Example "2|0|1|3|4|5|6|7|1|0|2": the flag is 1, so the label is the random-order text, then
     * " 1:" + taskNames[2] + ", ", then " 3:" + taskNames[1], each position shown 1-based with its
     * type read back from entries 0-7. Non-numeric entries make Integer.valueOf throw
     * NumberFormatException.
     */
    final void updateTasksOrderText()
    {
        String orderText = "";
        String[] tasksOrderArray = tasksOrder.split("\\|");

        // entry 8 is non-zero when the order is random
        boolean named = Integer.valueOf(tasksOrderArray[8]) != 0;
        if (named)
        {
            orderText = context.getString(StringResources.order_random_text);
            // Each entry from index 9 must be a position from 0 to 7 and each looked-up type must
            // be in range for taskNames.
            for (int i = 9; i < tasksOrderArray.length; ++i)
            {
                int taskPosition = Integer.valueOf(tasksOrderArray[i]);
                int taskType = Integer.valueOf(tasksOrderArray[taskPosition]);
                orderText = orderText + " " + (taskPosition + 1) + ":" + taskNames[taskType] + (i == tasksOrderArray.length - 1 ? "" : ", ");
            }
        }
        else
        {
            // Only the first eight entries are read on this path; the separator is left out after
            // index 7, so the label ends on a name.
            for (int i = 0; i < 8; i++)
            {
                // add the task
                orderText = orderText + taskNames[Integer.valueOf(tasksOrderArray[i])] + (i == 7 ? "" : ", ");
            }
        }

        tasksOrderButton.setText(orderText);
    }

    /**
     * A count of 0 shows the disabled text and ignores the lock string. Otherwise "$1" in the
     * button text becomes the count, and when the lock differs from "00000000" each '1' at index i
     * adds taskNames[i]. Example: count 3 and lock "10100000" give the count text followed by the
     * locked text, whose "$1" becomes taskNames[0] + ", " + taskNames[2].
     */
    final void updateRandomTasksText()
    {
        if (tasksRandomNo == 0)
        {
            randomTasksButton.setText(StringResources.disabled_big);
        }
        else
        {
            String randomText = context.getString(StringResources.randomtasks_button).replace("$1", "" + tasksRandomNo);
            if (!tasksRandomLock.equals("00000000"))
            {
                String lockedTasksString = "";
                for (int i = 0; i < tasksRandomLock.length(); i++)
                {
                    if (tasksRandomLock.charAt(i) == '1')
                    {
                        lockedTasksString = lockedTasksString + taskNames[i] + ", ";
                    }
                }
                // Drops the final ", "; this needs at least one '1' in any lock other than
                // "00000000", since an empty list would give an end index of -2.
                lockedTasksString = lockedTasksString.substring(0, lockedTasksString.length() - 2);
                randomText += " " + context.getString(StringResources.randomtasks_button2).replace("$1", lockedTasksString);
            }
            randomTasksButton.setText(randomText);
        }
    }

    /**
     * The summary follows the expanded state and is set after the base class has expanded or
     * collapsed.
     */
    @Override
    public void expand()
    {
        super.expand();

        setSummary(StringResources.advanced_expanded);
    }

    @Override
    public void collapse()
    {
        super.collapse();

        setSummary(StringResources.advanced_hidden);
    }

    /**
     * Stores all five values together and redraws only once the views exist; the strings have to
     * follow the formats the two label builders read.
     */
    public void update(boolean smoothWakeUp, String tasksOrder, int tasksRandomNo, String tasksRandomLock, String application)
    {
        this.smoothWakeUp = smoothWakeUp;
        this.tasksOrder = tasksOrder;
        this.tasksRandomNo = tasksRandomNo;
        this.tasksRandomLock = tasksRandomLock;
        this.application = application;

        refreshIfReady();
    }

    /**
     * Skips while the views are missing or tasksOrder is null, the latter guarding the split in
     * updateTasksOrderText(). setChecked also fires the checkbox's checked-change listener when
     * the state actually changes.
     */
    private void refreshIfReady()
    {
        if (ready && tasksOrder != null)
        {
            smoothWakeUpCheckBox.setChecked(smoothWakeUp);
            updateTasksOrderText();
            updateRandomTasksText();
            updateApplicationButton();
        }
    }

    /**
     * Getters return the fields as they stand now, whether set by update() or changed afterwards
     * within the package.
     */
    public boolean getSmoothWakeUp()
    {
        return smoothWakeUp;
    }

    public String getTasksOrder()
    {
        return tasksOrder;
    }

    public int getTasksRandomNo()
    {
        return tasksRandomNo;
    }

    public String getTasksRandomLock()
    {
        return tasksRandomLock;
    }

    public String getApplication()
    {
        return application;
    }
}
