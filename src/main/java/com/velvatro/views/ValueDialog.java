package com.velvatro.views;

import android.content.Context;

import com.velvatro.dialog.ButtonDialog;

/**
 * A dialog that yields one string value. The result counts only once the dialog is confirmed.
 */
public abstract class ValueDialog extends ButtonDialog {
	protected boolean confirmed = false;
	protected String result = null;

	protected ValueDialog(Context context, String title, int button1, int button2, int button3) {
		super(context, title, button1, button2, button3, null);
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public String getResult() {
		return result;
	}
}
