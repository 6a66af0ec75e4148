/*
 * Expandable preference that edits a text and a display mode, stored together as one string
 * "mode|text" through setValues and getMotivString. Its details view has a button that opens an
 * input dialog for the text and a spinner whose position is the mode. Both paths update the
 * fields, call notifyChanged and refresh the summary. setValues can run before or after
 * createView; the spinner is synced only once it exists.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.ArrayResourceIds;
import com.soldezo.alarmclock.lib.LayoutIds;
import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.dialog.InputDialog;
import com.velvatro.logger.LogSenderActivity;
import com.velvatro.logger.Logger;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.FontLoader;
import com.velvatro.views.TextButton;

public class MotivationPreference extends ExpandablePreference {

    Spinner spinner;

    /**
     * Spinner position doubles as displayMode: 0 gives the motivshow_hide summary, and 1, 2 and 3
     * choose the wording updateSummary appends.
     */
    int displayMode;
    String motivText;
    protected Resources resources2;

    /**
     * Set at the end of createView; setValues checks it before touching the spinner.
     */
    private boolean initialized;

    public MotivationPreference(Context context2, String title) {
        super(context2, title);

        this.resources2 = context2.getResources();
        initialized = false;

        // Kept to one line with an ellipsis at the end, since updateSummary can append the whole
        // text.
        summaryView.setSingleLine();
        summaryView.setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    @SuppressLint({"InlinedApi", "NewApi"})
    protected View createView() {

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(5, 5, 5, 15);

        TextView lblText = new TextView(context);

        lblText.setText(StringResources.motivtext_title);
        lblText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        ll.addView(lblText);

        TextButton button = new TextButton(context);
        button.setText(StringResources.motivtext_text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(new TextDialogClickListener(this));
        ll.addView(button, new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET));

        lblText = new TextView(context);

        lblText.setText(StringResources.motivshow_title);
        lblText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        ll.addView(lblText);

        // The two-argument constructor exists from API 11; mode 0 is Spinner.MODE_DIALOG. Older
        // releases use the one-argument form.
        if (Build.VERSION.SDK_INT >= 11) {
            spinner = new Spinner(context, 0);
            spinner.setGravity(Gravity.RIGHT);
        } else {
            spinner = new Spinner(context);
        }
        LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
        llp2.gravity = Gravity.CENTER;
        llp2.leftMargin = 40;
        llp2.rightMargin = 15;

        //noinspection ConstantConditions
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
                ArrayResourceIds.motivshow_types,  LayoutIds.spinner_field);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setPromptId(StringResources.motivshow_title);

        ll.addView(spinner, llp2);
        // Shows the mode already loaded by setValues; positions map straight to displayMode
        // because SpinnerSelectionListener passes the position to setMode.
        spinner.setSelection(displayMode);
        spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));

        initialized = true;
        return ll;
    }

    final void showTextDialog() {

        // The dialog starts with the current motivText; TextDialogCallback reads the edited text
        // back when a button is clicked.
        InputDialog dialog = new InputDialog(context, StringResources.motiv_title, StringResources.motivtext_message,
                motivText, StringResources.btn_ok, 0, StringResources.btn_cancel, null, false);

        dialog.setButtonListener(new TextDialogCallback(this, dialog));
        dialog.show();
    }

    final void setMode(int mode) {
        // Only a real change is reported, so reselecting the current item, or syncSpinner setting
        // the same mode, triggers neither notifyChanged nor a summary update.
        if (displayMode != mode) {
            displayMode = mode;
            notifyChanged();
            updateSummary();
        }
    }

    /**
     * Parses "mode|text": "2|Wake up" gives displayMode 2 and motivText "Wake up", and "3" alone
     * gives mode 3 with empty text. The text part goes through DeviceUtils.unescapePipe, while
     * getMotivString writes it through escapePipe.
     */
    public void setValues(String text) {

        try {
            try {
                // The pipe is escaped because split takes a regex, where a bare "|" is an
                // alternation. Trailing empty parts are dropped, so "1|" yields one element and
                // empty text.
                String[] values = text.split("\\|");

                displayMode = Integer.valueOf(values[0]);
                if (values.length == 1) {
                    motivText = "";
                } else {
                    motivText = DeviceUtils.unescapePipe(values[1]);
                }
            } catch (Exception x) {
                Logger.logExceptionWithDetails(x, "motiv: " + text);

                displayMode = 1;
                motivText = "";
            }

            updateSummary();
            if (initialized) {
                syncSpinner();
            }
        } catch (Exception e) {
            LogSenderActivity.showUnknownError(context);
            Logger.logExceptionWithDetails(e, "motiv: " + text);
        }

    }

    public void updateSummary() {
        // Empty text takes priority over the mode: with no text the summary shows motivtext_empty
        // in italics, whatever displayMode is.
        if (motivText.length() <= 0) {
            setSummary(StringResources.motivtext_empty);
            summaryView.setTypeface(FontLoader.getDefaultTypeface(context), Typeface.ITALIC);
        } else if (displayMode == 0) {
            setSummary(StringResources.motivshow_hide);
            summaryView.setTypeface(FontLoader.getDefaultTypeface(context), Typeface.ITALIC);
        } else {
            StringBuilder sb = new StringBuilder();

            sb.append(resources2.getString(StringResources.motivshow_title));
            sb.append(" ");

            // For mode 2 and text "Up!", the summary is motivshow_title, a space, the
            // motivshow_bar string, two spaces, motivtext_title, a space, then "Up!". A mode
            // outside 1 to 3 adds nothing before the two spaces.
            switch (displayMode) {
                case 1:
                    sb.append(resources2.getString(StringResources.motivshow_dialog));
                    break;
                case 2:
                    sb.append(resources2.getString(StringResources.motivshow_bar));
                    break;
                case 3:
                    sb.append(resources2.getString(StringResources.motivshow_both));
                    break;
            }

            sb.append("  ");

            sb.append(resources2.getString(StringResources.motivtext_title));
            sb.append(" ");

            sb.append(motivText);

            setSummary(sb.toString());
            summaryView.setTypeface(FontLoader.getDefaultTypeface(context), Typeface.NORMAL);
        }
    }

    public void syncSpinner() {
        // Needs the spinner built by createView; setValues calls it only after initialized is set.
        spinner.setSelection(displayMode);
    }

    /**
     * Writes the format that setValues reads, with the text passed through DeviceUtils.escapePipe.
     */
    public String getMotivString() {
        return displayMode + "|" + DeviceUtils.escapePipe(motivText);
    }
}
