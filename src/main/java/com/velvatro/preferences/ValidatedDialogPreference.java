/*
 * Keeps the dialog open until its contents pass validation. showDialog replaces the positive
 * button's listener with this object. A click then calls shouldClose. If it returns true, the
 * positive result is recorded and the dialog is dismissed; otherwise onInvalid runs and the dialog
 * stays open.
 */
package com.velvatro.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class ValidatedDialogPreference extends MultiLineDialogPreference implements View.OnClickListener {

    public ValidatedDialogPreference(Context context, AttributeSet attrs) {
	super(context, attrs);
	this.context = context;
    }

    Context context;

    @Override
    protected void showDialog(Bundle state) {
	// The dialog and its positive button only exist after the superclass has shown the dialog.
	super.showDialog(state);
	((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
	if (shouldClose()) {
	    // Records the positive button as the clicked one before dismissing, so the close is
	    // reported as a positive result.
	    onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
	    getDialog().dismiss();
	} else {
	    onInvalid();
	}
    }

    protected boolean shouldClose() {
	// The default never closes, so subclasses must override this to accept input.
	return false;
    }

    protected void onInvalid() {

    }

}
