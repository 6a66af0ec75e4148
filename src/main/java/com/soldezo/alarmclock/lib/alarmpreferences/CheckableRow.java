package com.soldezo.alarmclock.lib.alarmpreferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.velvatro.util.DeviceUtils;

/**
 * Preference row with a check box aligned to its right edge; a click on the
 * row is passed on to the check box.
 */
@SuppressLint("ViewConstructor")
public class CheckableRow extends AlarmPreference {
    /**
     * Field initializers run after super(), so this relies on the AlarmPreference constructor
     * having already set context.
     */
    CheckBox checkBox = new CheckBox(context);

    public CheckableRow(Context context, String preferenceKey) {
        super(context, preferenceKey);
        checkBox.setOnClickListener(new CheckBoxClickListener(this));
        RelativeLayout.LayoutParams rightBoxLayout = new RelativeLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
        rightBoxLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightBoxLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(checkBox, rightBoxLayout);

        // A row click goes through the check box's performClick. Row clicks and box clicks
        // therefore both toggle the box and notify exactly once.
        setOnClickListener(new RowClickListener(this));
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

}
