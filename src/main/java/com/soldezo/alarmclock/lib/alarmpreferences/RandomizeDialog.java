/*
 * Dialog for an AdvancedSettingsPreference that edits a probability on a seek bar and a set of
 * checked list rows, both seeded from a probability and a '0'/'1' pattern string. The seek bar
 * reports to this dialog, which shows either the number or a disabled label. The OK button goes
 * through DialogCallback to confirm, which records the confirmation and closes the dialog. After
 * dismissal the caller reads isConfirmed, getProgress and getCheckedPattern to take the edited
 * values back.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.ArrayResourceIds;
import com.soldezo.alarmclock.lib.DrawableRes;
import com.soldezo.alarmclock.lib.LayoutIds;
import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.util.DeviceUtils;
import com.velvatro.views.TextButton;

class RandomizeDialog extends ButtonDialog implements SeekBar.OnSeekBarChangeListener {
    final AdvancedSettingsPreference parent;
    TextView valueLabel;
    SeekBar seekBar;
    ListView dayList;
    private boolean confirmed;

    /**
     * The probability is the starting seek bar position and the pattern gives the starting check
     * marks. The pattern must not be null, since its length drives both the check loop and the
     * seek bar range.
     */
    public RandomizeDialog(AdvancedSettingsPreference parent, Context context, int probability, String pattern) {
        super(context, StringResources.randdialog_title, StringResources.btn_ok, 0, 0, null);
        this.parent = parent;
        confirmed = false;
        Resources rc = context.getResources();

        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(6, 0, 6, 0);
        TextButton info = new TextButton(context);
        info.setTextSize(18);
        info.setText(StringResources.randdialog_info);
        info.setGravity(Gravity.CENTER);

        info.setOnClickListener(new InfoClickListener(this, context));
        contentLayout.addView(info);

        View divider = new View(context);
        divider.setBackgroundResource(DrawableRes.divider_prefs);
        divider.setPadding(0, 3, 0, 3);
        contentLayout.addView(divider, DeviceUtils.NO_VALUE, 1);

        LinearLayout probabilityLayout = new LinearLayout(context);
        probabilityLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView noRandomText = new TextView(context);
        noRandomText.setText(StringResources.randdialog_norand);
        probabilityLayout.addView(noRandomText);

        valueLabel = new TextView(context);
        valueLabel.setPadding(10, 0, 0, 0);
        probabilityLayout.addView(valueLabel);

        contentLayout.addView(probabilityLayout);

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        contentLayout.addView(seekBar);

        TextView lockedDays = new TextView(context);
        lockedDays.setText(StringResources.randdialog_locked);
        contentLayout.addView(lockedDays);

        String[] dayNames = rc.getStringArray(ArrayResourceIds.wake_up_methods_short);
        dayList = new ListView(context);
        ArrayAdapter adapter = new ArrayAdapter(context, LayoutIds.list_item_check, dayNames);
        dayList.setAdapter(adapter);
        dayList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Checks row i wherever the pattern has '1' at index i; for example, "01000001" checks
        // rows 1 and 7. Any other character leaves its row unchecked.
        for (int i = 0; i < pattern.length(); i++)
            if (pattern.charAt(i) == '1')
                dayList.setItemChecked(i, true);
        contentLayout.addView(dayList,
                new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE, 1));

        // The range is tied to the pattern length, so an 8-character pattern gives 0..7. The max
        // is set before the progress, so a larger probability is clamped into that range.
        seekBar.setMax(pattern.length() - 1);
        seekBar.setProgress(probability);

        setButtonListener(new DialogCallback(this));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 shows the disabled text; any other value is shown as its number, so 3 shows
        // "3".
        if (progress == 0)
            valueLabel.setText(StringResources.disabled);
        else
            valueLabel.setText("" + progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Reached through DialogCallback for button 0. The flag is set before dismiss, so anything
     * that runs on dismissal already sees a confirmed result.
     */
    final void confirm() {
        confirmed = true;
        dismiss();
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    /**
     * Reads the first eight rows whatever the pattern length was, writing '1' for checked and '0'
     * for unchecked. For example, rows 0 and 3 checked give "10010000", the same format the
     * constructor reads.
     */
    public String getCheckedPattern() {
        String checkList = "";
        for (int i = 0; i < 8; i++) {
            if (dayList.isItemChecked(i))
                checkList += "1";
            else
                checkList += "0";
        }
        return checkList;
    }

}
