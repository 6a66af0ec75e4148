/*
 * Shows a list of existing alarms, built in code rather than from a layout, and returns the one
 * tapped to the caller. Optional extras give a title, an explanatory text and a row id handed to
 * the list, and a centred message replaces the list when it has no rows. A tap replies with the
 * row id, back replies with a cancel, and the list is closed when the activity is destroyed.
 */
package com.soldezo.alarmclock.lib.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.LocaleContextWrapper;
import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackedActivity;
import com.velvatro.util.DeviceUtils;
import com.velvatro.views.AlarmListView;

/**
 * Activity that allows for selection of an existing Alarm.
 */
public class AlarmSelectionScreen extends TrackedActivity {

    /**
     * Replies with RESULT_OK and the chosen row id under "com.soldezo.alarmclock.alarm_id", or with
     * RESULT_CANCELED on back.
     */
    private AlarmListView alarmList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String text = null, title = null;
        long alarmSelected = -1;

        // get settings
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            text = bundle.getString("text");
            title = bundle.getString("title");
            // -1 is used when the caller supplies no alarmLeft value, and also when there are no
            // extras at all.
            alarmSelected = bundle.getLong("alarmLeft", -1);
        }

        // UI
        android.widget.LinearLayout ll = new android.widget.LinearLayout(this);
        ll.setOrientation(android.widget.LinearLayout.VERTICAL);
        ll.setPadding(6, 6, 6, 6);

        // title
        if (title != null) {
            // The title and the 3-pixel blue divider under it appear only when a title extra was
            // given.
            TextView titleView = new TextView(this);
            titleView.setText(title);
            titleView.setTextSize(20);
            titleView.setTextColor(Color.WHITE);
            titleView.setPadding(15, 15, 15, 15);
            ll.addView(titleView);

            View hr = new View(this);
            hr.setBackgroundColor(0xFF33B5E5);
            ll.addView(hr, DeviceUtils.NO_VALUE, 3);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                DeviceUtils.NO_VALUE,
                DeviceUtils.NO_VALUE);

        // The same params object is applied to both the text and the list, giving each of them
        // these margins.
        params.setMargins(5, 5, 5, 15);

        // text
        TextView textView = new TextView(this);
        if (text != null) {
            textView.setText(text);
        } else {
            // Without a text extra the generic unknown-error string is shown instead.
            textView.setText(StringResources.error_unknown);
        }
        ll.addView(textView, params);

        // list
        alarmList = new AlarmListView(this, alarmSelected);
        alarmList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                Intent intent = new Intent();
                // id is the adapter's row id for the tapped item, which the caller reads back
                // under this key.
                intent.putExtra("com.soldezo.alarmclock.alarm_id", id);

                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        ll.addView(alarmList, params);

        // show that there are no possible alarms to configure
        TextView noAlarmsText = new TextView(this);
        noAlarmsText.setText(StringResources.selection_no_alarms);
        noAlarmsText.setTextSize(18);
        noAlarmsText.setGravity(Gravity.CENTER);
        noAlarmsText.setTextColor(Color.WHITE);
        noAlarmsText.setPadding(10, 10, 10, 10);
        ll.addView(noAlarmsText);

        // Once attached, the list hides itself and shows this message whenever its adapter has no
        // rows.
        alarmList.setEmptyView(noAlarmsText);

        setContentView(ll);
    }

    @Override
    protected void onDestroy() {
        // A failure while closing is only logged, so super.onDestroy still runs.
        try {
            alarmList.close();
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Set before super, because the default back handling finishes the activity and the result
        // must be in place by then.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

}
