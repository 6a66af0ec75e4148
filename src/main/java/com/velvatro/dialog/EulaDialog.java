/*
 * Shows the license terms as a scrolling list of titled sections read from two parallel string
 * arrays, followed by an underlined privacy text that opens the policy link in a browser. An
 * optional EulaTracker is told when the full terms are shown, when the online policy is opened,
 * when the user comes back from it and when the dialog is dismissed. The linkOpened flag ties
 * openPolicyLink to the next focus gain, so each return from the browser is reported once.
 */
package com.velvatro.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.ArrayResourceIds;
import com.soldezo.alarmclock.lib.DrawableRes;
import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.alarm.tracking.EulaTracker;
import com.velvatro.util.DeviceUtils;
import com.velvatro.views.TextButton;

public class EulaDialog extends ButtonDialog {
	Context context;
	EulaTracker callback;
	/**
	 * Set when the browser is launched and cleared on the next focus gain, which reports the
	 * return to the tracker.
	 */
	private boolean linkOpened;

	public EulaDialog(Context context, EulaTracker tracker) {
		// No title and a single OK button in the first position; the null listener means OK only
		// dismisses.
		super(context, 0, StringResources.btn_ok, 0, 0, null);
		this.context = context;
		this.callback = tracker;
		buildContent();
		// The tracker is told after buildContent has added all sections.
		if (callback != null) {
			callback.onFullEulaShown();
		}
	}

	final void openPolicyLink() {
		if (callback != null) {
			callback.onOnlineOpened();
		}
		linkOpened = true;
		// The policy address comes from a string resource and is opened with an ACTION_VIEW
		// intent.
		String link = context.getString(StringResources.policy_link);
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(link));
		context.startActivity(browserIntent);
	}

	private void buildContent() {
		ScrollView scrollView = new ScrollView(context);
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE,
				DeviceUtils.NO_VALUE));
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(layout);
		Resources res = context.getResources();
		String[] titles = res.getStringArray(ArrayResourceIds.eula_titles);
		// texts must have at least as many items as titles; each title is paired with the text at
		// the same index.
		String[] texts = res.getStringArray(ArrayResourceIds.eula_texts);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, 1);
		// Dividers are 1 px high, with 5 px side margins and 15 px vertical margins.
		params.setMargins(5, 15, 5, 15);
		TextView title = new TextView(context);
		title.setText(StringResources.eula_title);
		title.setTextSize(18);
		title.setTextColor(Color.WHITE);
		layout.addView(title);
		for (int i = 0; i < titles.length; i++) {
			View dividerView = new View(context);
			dividerView.setBackgroundResource(DrawableRes.divider_list);
			TextView labelView = new TextView(context);
			labelView.setTextSize(15);
			labelView.setTextColor(Color.WHITE);
			labelView.setText(titles[i]);
			layout.addView(labelView);
			TextView textView = new TextView(context);
			textView.setTextSize(13);
			textView.setText(texts[i]);
			layout.addView(textView);
			// No divider follows the last section, so the privacy heading comes right after the
			// last text.
			if (i < titles.length - 1) {
				layout.addView(dividerView, params);
			}
		}
		TextView privacyTitle = new TextView(context);
		privacyTitle.setText(StringResources.eula_title_privacy);
		privacyTitle.setTextSize(18);
		privacyTitle.setTextColor(Color.WHITE);
		privacyTitle.setPadding(0, 40, 0, 0);
		layout.addView(privacyTitle);
		View dividerView = new View(context);
		dividerView.setBackgroundResource(DrawableRes.divider_list);
		// add privacy text
		TextButton textButton = new TextButton(context);
		textButton.setTextSize(13);
		String text = context.getString(StringResources.eula_text_privacy);
		// The in-English string is appended to the privacy text before it is shown.
		text += context.getString(StringResources.in_english_string);
		textButton.setText(text);
		// The underline marks the privacy text as a link; a click goes through EulaLinkListener to
		// openPolicyLink.
		textButton.setPaintFlags(textButton.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		textButton.setOnClickListener(new EulaLinkListener(this));
		layout.addView(textButton);

		// The scroll view goes into the base dialog's weighted content area.
		addContentView(scrollView);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Checked before the base call: only a focus gain after the link was opened reports
		// onOnlineClosed, and clearing the flag stops repeated reports.
		if (hasFocus) {
			if (linkOpened) {
				linkOpened = false;
				if (callback != null) {
					callback.onOnlineClosed();
				}
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void dismiss() {
		// Every dismissal, including the OK button, which dismisses through the base click
		// listener, notifies the tracker before the dialog closes.
		if (callback != null) {
			callback.onEulaPaused();
		}
		super.dismiss();
	}
}
