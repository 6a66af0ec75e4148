/*
 * Expandable preference for snooze settings: an audio choice, a snooze length in minutes, an
 * optional min-max range and a free count. An enable checkbox sits top right, and each edit made
 * through the details view or the music dialog ticks it. Values arrive through setSnoozeValues and
 * leave through the getters. createView builds the controls lazily, and their listener classes
 * route changes to methods that keep snooze and its range consistent, refresh the summary and call
 * notifyChanged.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.media.AudioUtils;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.common.TimeStrings;
import com.velvatro.util.DeviceUtils;
import com.velvatro.views.MusicDialog;
import com.velvatro.views.TextButton;

import org.florescu.android.rangeseekbar.RangeSeekBar;

/**
 * Advanced settings for snooze
 */
@SuppressLint("ViewConstructor")
public class SnoozePreference extends ExpandablePreference {

    SeekBar snoozeBar;
    RangeSeekBar<Integer> rangeBar;
    SeekBar freeBar;
    CheckBox enableCheckBox;
    CheckBox rangeCheckBox;

    /**
     * snooze sits one above snoozeBar's progress; setSnoozeValues treats the range as on exactly
     * when snoozeMin and snoozeMax differ.
     */
    int snooze;
    int snoozeMin;
    int snoozeMax;
    int snoozeFree;
    int maxSnooze;
    int maxFree;
    boolean rangeEnabled;
    String musicInfo;

    /**
     * Filled by MusicDialogCallback.finish and commitValue. showClosedDialog re-shows the dialog
     * and clears both fields, and saveState persists the data under "sdialog".
     */
    ButtonDialog dialog;
    String closedDialogData;

    /**
     * Fragment that MusicDialog.showDialog opens the music dialog from.
     */
    android.support.v4.app.Fragment host;

    /**
     * Set by createView so that setSnoozeValues syncs controls only once they exist.
     */
    private boolean viewCreated;

    public SnoozePreference(android.support.v4.app.Fragment host2, String title) {
        super(host2.getContext(), title);

        dialog = null;
        closedDialogData = null;
        this.host = host2;

        // snoozeBar spans 0 to maxSnooze minus 1, so snooze runs from 1 to 60; freeBar uses 0 to
        // 10 directly.
        maxSnooze = 60;
        maxFree = 10;

        enableCheckBox = new CheckBox(context);
        // A click listener rather than a check-change listener, so ticking the box from code
        // through setChecked does not call notifyChanged.
        enableCheckBox.setOnClickListener(new SnoozeClickListener(this));

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.topMargin = checkboxMargin;
        addView(enableCheckBox, lp);

        viewCreated = false;
    }

    @Override
    protected View createView() {
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(5, 5, 5, 15);

        TextView lblText = new TextView(context);

        lblText.setText(StringResources.snoozemusic_title);
        lblText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        ll.addView(lblText);

        TextButton button = new TextButton(context);
        button.setText(StringResources.snoozemusic_text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(new MusicClickListener(this));
        ll.addView(button, new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET));

        lblText = new TextView(context);

        lblText.setText(StringResources.snoozetime_title);
        lblText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        ll.addView(lblText);

        snoozeBar = new SeekBar(context);
        snoozeBar.setOnSeekBarChangeListener(new SnoozeSeekListener(this));
        // The bar is zero-based while snooze starts at 1: with maxSnooze 60 it runs 0 to 59, and
        // snooze 15 sits at progress 14.
        snoozeBar.setMax(maxSnooze - 1);
        snoozeBar.setProgress(snooze - 1);
        LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
        llp2.gravity = Gravity.CENTER;
        llp2.topMargin = 5;
        llp2.bottomMargin = 5;
        llp2.leftMargin = 20;
        llp2.rightMargin = 15;

        ll.addView(snoozeBar, llp2);

        rangeBar = new RangeSeekBar<Integer>(context);
        // The range bar works in minutes directly, from 1 to maxSnooze, without snoozeBar's
        // offset.
        rangeBar.setRangeValues(1, maxSnooze);
        rangeBar.setSelectedMinValue(snoozeMin);
        rangeBar.setSelectedMaxValue(snoozeMax);
        // Reports values while the thumbs are dragged, not only on release, so the summary follows
        // the drag.
        rangeBar.setNotifyWhileDragging(true);
        rangeBar.setOnRangeSeekBarChangeListener(new RangeChangeListener(this));

        if (!rangeEnabled) {
            rangeBar.setVisibility(GONE);
        }

        // llp2 is reused here, so the range bar gets the same centering and margins as snoozeBar.
        ll.addView(rangeBar, llp2);

        rangeCheckBox = new CheckBox(context);
        rangeCheckBox.setChecked(rangeEnabled);
        // Attached after setChecked, so the initial state does not call onRangeToggled.
        rangeCheckBox.setOnCheckedChangeListener(new RangeCheckListener(this));
        rangeCheckBox.setText(StringResources.snoozetime_userange);
        rangeCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        llp2 = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
        ll.addView(rangeCheckBox, llp2);

        lblText = new TextView(context);
        lblText.setText(StringResources.snoozefree_title);
        lblText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        ll.addView(lblText);

        freeBar = new SeekBar(context);
        freeBar.setOnSeekBarChangeListener(new FreeSeekListener(this));
        freeBar.setMax(maxFree);
        freeBar.setProgress(snoozeFree);
        llp2 = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
        llp2.gravity = Gravity.CENTER;
        llp2.topMargin = 5;
        llp2.bottomMargin = 5;
        llp2.leftMargin = 20;
        llp2.rightMargin = 15;
        ll.addView(freeBar, llp2);

        TextView freeText = new TextView(context);
        freeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        freeText.setText(StringResources.snoozefree_info);
        ll.addView(freeText, new LinearLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET));

        viewCreated = true;
        return ll;
    }

    void onSnoozeChanged(int progress) {
        // With the range on, the range stretches to include the new snooze: with min 10 and max
        // 20, moving snooze to 25 makes max 25, and moving it to 5 makes min 5.
        snooze = progress + 1;

        if (rangeEnabled) {
            if (snooze > snoozeMax) {
                snoozeMax = snooze;
                rangeBar.setSelectedMaxValue(snoozeMax);
            } else if (snooze < snoozeMin) {
                snoozeMin = snooze;
                rangeBar.setSelectedMinValue(snoozeMin);
            }
        }

        updateSnoozeSummary();
        notifyChanged();
        setChecked(true);
    }

    /**
     * Handles one bound per call, the min first when both differ. Bounds are kept at least 1 apart
     * and snooze is clamped into them: with min 10, max 20 and snooze 12, dragging min to 20 gives
     * min 19, snooze 19 and snoozeBar progress 18.
     */
    void onSnoozeRangeChanged(int newMin, int newMax) {
        boolean changed = false;

        if (newMin != snoozeMin) {
            snoozeMin = newMin;

            if (snoozeMin == snoozeMax) {
                snoozeMin = snoozeMax - 1;
                rangeBar.setSelectedMinValue(snoozeMin);
            }

            if (snooze < snoozeMin) {
                snooze = snoozeMin;
                snoozeBar.setProgress(snooze - 1);
            }

            changed = true;
        } else if (newMax != snoozeMax) {
            snoozeMax = newMax;

            if (snoozeMax == snoozeMin) {
                snoozeMax = snoozeMin + 1;
                rangeBar.setSelectedMaxValue(snoozeMin + 1);
            }

            if (snooze > snoozeMax) {
                snooze = snoozeMax;
                snoozeBar.setProgress(snooze - 1);
            }

            changed = true;
        }

        // Stays false when neither bound moved, for example when repeated reports during a drag
        // carry the same values.
        if (changed) {
            updateSnoozeSummary();
            notifyChanged();
            setChecked(true);
        }
    }

    void onSnoozeFreeChanged(int newValue) {
        snoozeFree = newValue;
        updateSnoozeSummary();
        notifyChanged();
        setChecked(true);
    }

    /**
     * Turning on widens a range that does not already surround snooze by 5 minutes each side,
     * clamped to 1 and maxSnooze: snooze 3 with both bounds at 3 gives 1 to 8. Turning off
     * collapses both bounds onto snooze, which setSnoozeValues later reads as the range being off.
     */
    void onRangeToggled(boolean checked) {

        rangeEnabled = checked;

        if (rangeEnabled) {
            rangeBar.setVisibility(VISIBLE);

            if (snoozeMin >= snooze) {
                snoozeMin = Math.max(1, snooze - 5);
            }

            if (snoozeMax <= snooze) {
                snoozeMax = Math.min(maxSnooze, snooze + 5);
            }

            rangeBar.setSelectedMinValue(snoozeMin);
            rangeBar.setSelectedMaxValue(snoozeMax);

        } else {
            rangeBar.setVisibility(GONE);
            snoozeMax = snoozeMin = snooze;
        }

        updateSnoozeSummary();
        notifyChanged();
        setChecked(true);
    }

    /**
     * Loads saved values without calling notifyChanged or touching the enable checkbox. If
     * createView has not run yet, it reads these fields when it builds the controls.
     */
    public void setSnoozeValues(String musicInfo, int snooze, int snoozeMin, int snoozeMax, int snoozeFree) {
        this.musicInfo = musicInfo;
        this.snooze = snooze;
        this.snoozeMin = snoozeMin;
        this.snoozeMax = snoozeMax;
        this.snoozeFree = snoozeFree;

        if (this.snoozeMin == this.snoozeMax) {
            this.rangeEnabled = false;
        } else {
            this.rangeEnabled = true;
        }

        updateSnoozeSummary();

        if (viewCreated) {
            syncControls();
        }
    }

    void updateSnoozeSummary() {
        // Gives two lines. For snooze 10, range 5-15 and free 2, the second is snoozetime_title,
        // spaceBeforeNumber, "10 (5-15)", spaceAfterNumber, appendix_minutes, two spaces,
        // snoozefree_title, spaceBeforeNumber and "2".
        String s = AudioUtils.describeEntry(context, musicInfo, resources) + "\n"
                + resources.getString(StringResources.snoozetime_title) + TimeStrings.spaceBeforeNumber + snooze +
                (rangeEnabled ? (" (" + snoozeMin + "-" + snoozeMax + ")") : "") + TimeStrings.spaceAfterNumber
                + resources.getString(StringResources.appendix_minutes);

        s += "  " + resources.getString(StringResources.snoozefree_title) + TimeStrings.spaceBeforeNumber + snoozeFree;

        setSummary(s);
    }

    /**
     * The range checkbox listener is detached while its state is set, so loading does not call
     * onRangeToggled; the range bar visibility is set here instead.
     */
    void syncControls() {
        // Same offset as createView: progress is snooze minus 1.
        snoozeBar.setProgress(snooze - 1);
        rangeBar.setSelectedMinValue(snoozeMin);
        rangeBar.setSelectedMaxValue(snoozeMax);
        freeBar.setProgress(snoozeFree);
        rangeCheckBox.setOnCheckedChangeListener(null);
        rangeCheckBox.setChecked(rangeEnabled);
        rangeCheckBox.setOnCheckedChangeListener(new RangeCheckListener(this));
        rangeBar.setVisibility(rangeEnabled ? VISIBLE : GONE);
    }

    void onMusicClick() {
        showMusicDialog(musicInfo);
    }

    private void showMusicDialog(String initAudio) {
        MusicDialog.showDialog(host, StringResources.musicdialog_title_snooze, initAudio, new MusicDialogCallback(this));
    }

    public void setChecked(boolean checked) {
        enableCheckBox.setChecked(checked);
    }

    public boolean isChecked() {
        return enableCheckBox.isChecked();
    }

    public String getMusicInfo() {
        return musicInfo;
    }

    public int getSnooze() {
        return snooze;
    }

    public int getSnoozeMin() {
        return snoozeMin;
    }

    public int getSnoozeMax() {
        return snoozeMax;
    }

    public int getSnoozeFree() {
        return snoozeFree;
    }

    /**
     * Re-shows a dialog stored by MusicDialogCallback.finish once; both fields are cleared
     * afterwards, so a second call does nothing until finish stores another.
     */
    public void showClosedDialog() {
        if (dialog != null) {
            dialog.show();
            dialog = null;
            closedDialogData = null;
        }
    }

    public String getClosedDialogData() {
        return closedDialogData;
    }

    /**
     * Writes only when commitValue stored data; restoreState reopens the music dialog with it.
     */
    public void saveState(Bundle outState) {
        if (closedDialogData != null) {
            outState.putString("sdialog", closedDialogData);
        }
    }

    /**
     * savedState must be non-null. The music dialog reopens with the saved data instead of
     * musicInfo, and the row is expanded so its details view is built.
     */
    public void restoreState(Bundle savedState) {
        String data = savedState.getString("sdialog");
        if (data != null) {
            showMusicDialog(data);
            expand();
        }
    }

}
