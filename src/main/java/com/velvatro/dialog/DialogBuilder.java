/*
 * Collects a message, an optional content view, up to three buttons, a cancelable flag and a
 * button listener through chained setters; build() then creates a ButtonDialog from them. The
 * setters ignore null messages and zero resource ids, so earlier values stay in place. setView and
 * the scroll-message methods share one view slot, and whichever runs last supplies the view added
 * in build().
 */
package com.velvatro.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.R;

public class DialogBuilder {
	
	Context context;
	ButtonClickListener listener;
	String message;
	/**
	 * Stays false unless setCancelable(true) is called.
	 */
	boolean cancelable;
	View view;
	
	Button positiveButton;
	Button neutralButton;
	Button negativeButton;
	
	public DialogBuilder(Context context) {
		this.context = context;
	}
	
	public DialogBuilder setMessage(String message) {
		if (message != null)
			this.message = message;
		return this;
	}
	
	public DialogBuilder setMessageRes(int resId) {
		if (resId != 0)
			this.message = context.getString(resId);
		return this;
	}
	
	public DialogBuilder setView(View addedContent) {
		view = addedContent;
		return this;
	}

	/**
	 * Wraps the text in a ScrollView and replaces any view set earlier; a textSizeSp of 0 keeps
	 * the default text size.
	 */
	public DialogBuilder addScrollMessage(String message, int textSizeSp) {
		TextView textView = new TextView(context);
		textView.setText(message);
		if (textSizeSp != 0)
			textView.setTextSize(textSizeSp);
		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(textView);
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(com.velvatro.util.DeviceUtils.NO_VALUE, com.velvatro.util.DeviceUtils.NO_VALUE));
		view = scrollView;
		return this;
	}

	public DialogBuilder setScrollMessage(String message) {
		return addScrollMessage(message, 0);
	}

	public DialogBuilder addScrollMessageRes(int resId, int textSizeSp) {
		return addScrollMessage(context.getString(resId), textSizeSp);
	}
	
	public DialogBuilder setScrollMessageRes(int resId) {
		return addScrollMessageRes(resId, 0);
	}
	
	/**
	 * A zero resId leaves any button set earlier unchanged, and the same holds for the neutral and
	 * negative setters.
	 */
	public DialogBuilder setPositiveButton(int resId) {
		if (resId != 0) {
			positiveButton = new Button(context);
			positiveButton.setText(resId);
		}
		return this;
	}
	
	public DialogBuilder setNeutralButton(int resId) {
		if (resId != 0) {
			neutralButton = new Button(context);
			neutralButton.setText(resId);
		}
		return this;
	}

	public DialogBuilder setNegativeButton(int resId) {
		if (resId != 0) {
			negativeButton = new Button(context);
			negativeButton.setText(resId);
		}
		return this;
	}
	
	public DialogBuilder setCancelable(boolean flag) {
		cancelable = flag;
		return this;
	}
	
	public DialogBuilder setListener(ButtonClickListener listener) {
		this.listener = listener;
		return this;
	}
	
	public ButtonDialog build() {
		// A dialog that cannot be cancelled always gets at least an OK button
		if (!cancelable && positiveButton == null && neutralButton == null && negativeButton == null) {
			positiveButton = new Button(context);
			positiveButton.setText(R.string.btn_ok);
		}
		// view stays null here if neither setView nor a scroll-message method was called.
		ButtonDialog dlg = new ButtonDialog(context, message, positiveButton, neutralButton, negativeButton, listener);
		dlg.addContentView(view);
		return dlg;
	}
	
}
