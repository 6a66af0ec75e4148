/*
 * Icon check preference whose expanded view holds a seek bar and a test button. The value runs
 * from min to max, where min is the value passed at construction, and the seek bar shows it as
 * progress equal to value minus min. User drags go through onProgressChanged, which stores the
 * value, checks the preference and notifies listeners. The test button calls fireTestNow, which
 * reaches the TestNowListener if one is set.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.soldezo.alarmclock.lib.DimenResourceIds;
import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.common.TimeStrings;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.FontLoader;
import com.velvatro.views.TextButton;

/**
 * Icon preference with a seek bar and a "Test now" button.
 */
@SuppressLint("ViewConstructor")
public class SeekPreference extends IconCheckPreference implements SeekBar.OnSeekBarChangeListener {

    int value;
    int max;
    int min;
    String title;
    protected SeekBar seekBar;
    TestNowListener testNowListener;

    public SeekPreference(Context context, String key, int iconResource, int value,
                          int maximum, String title) {
        super(context, key, iconResource);
        this.value = value;
        this.max = maximum;
        // The initial value doubles as the lower bound; for example, value 1 with maximum 10 gives
        // progress 0 to 9.
        this.min = value;
        this.title = title;
        updateSummary();
    }

    @Override
    protected View createView() {
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        // add seek bar to main layout
        seekBar = new SeekBar(context);
        seekBar.setMax(max - min);
        seekBar.setProgress(0);
        seekBar.setProgress(value - min);
        seekBar.setOnSeekBarChangeListener(this);
        LinearLayout.LayoutParams paramsSB = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
        paramsSB.gravity = Gravity.CENTER;
        paramsSB.topMargin = 5;
        paramsSB.bottomMargin = 5;
        paramsSB.leftMargin = 40;
        paramsSB.rightMargin = 40;
        mainLayout.addView(seekBar, paramsSB);

        // add test button
        TextButton btnTest = new TextButton(context);
        btnTest.setText(StringResources.test_now);
        btnTest.setGravity(Gravity.CENTER);
        btnTest.setTypeface(FontLoader.getDefaultTypeface(context));
        btnTest.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(
                DimenResourceIds.musicdialog_button));
        btnTest.setOnClickListener(new TestNowClickListener(this));
        LinearLayout.LayoutParams paramsTB = new LinearLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
        paramsTB.setMargins(0, 5, 5, 5);
        paramsTB.gravity = Gravity.RIGHT;
        mainLayout.addView(btnTest, paramsTB);
        return mainLayout;
    }

    /**
     * Sets the listener for firing "Test now" events.
     * @param l test now listener.
     */
    public void setTestNowClickedListener(TestNowListener l) {
        testNowListener = l;
    }

    protected void fireTestNow() {
        if (testNowListener != null) {
            testNowListener.onTestNow();
        }
    }

    void updateSummary() {
        this.setSummary(title + TimeStrings.spaceBeforeNumber + value);
    }

    public void setValue(int value) {
        this.value = value;
        // Before createView runs there is no seek bar, so only the field and the summary change.
        if (seekBar != null) {
            seekBar.setProgress(value - min);
        }
        updateSummary();
    }

    public int getValue() {
        return value;
    }

    /**
     * Takes raw progress, not a value, so callers subtract min themselves.
     */
    public void setProgress(int value) {
        if (seekBar != null) {
            seekBar.setProgress(value);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user moves are handled, so setProgress calls made from setValue do not loop back
        // here or mark the preference checked.
        if (fromUser) {
            // For example, min 1 and progress 4 store the value 5.
            setValue(min + progress);
            // activate when progress bar is changed
            if (!this.checked) {
                // Moving the bar turns the preference on; setChecked is dispatched dynamically, so
                // a subclass can refuse it.
                setChecked(true);
            }
            notifyChanged();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    /**
     * Empty hook for subclasses, such as the barcode preference, which clamps the value when a
     * drag ends.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

}
