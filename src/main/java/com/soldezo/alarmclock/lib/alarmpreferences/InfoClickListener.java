/*
 * Click listener for the info button of a RandomizeDialog. Each click builds a new dialog from the
 * randdialog_info_text resource with DialogFactory and shows it, using the context passed in at
 * construction.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.content.Context;
import android.view.View;

import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.dialog.DialogFactory;

class InfoClickListener implements View.OnClickListener {
    private final Context context;
    final RandomizeDialog owner;

    InfoClickListener(RandomizeDialog randomizeDialog, Context context) {
        owner = randomizeDialog;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        DialogFactory.showResDialog(context, StringResources.randdialog_info_text).show();
    }
}
