/*
 * Forwards a ButtonDialog's confirm and cancel actions to a ValueSink. Both actions first call
 * sink.finish with the dialog. Confirm then commits the host's values as a string and dismisses
 * the dialog, while cancel only hides it.
 */
package com.velvatro.views;

import com.velvatro.dialog.ButtonDialog;

class ConfirmCallback implements DialogActionCallback {
    private final ValueSink sink;
    private final ButtonDialog dialog;
    private final MusicDialog host;

    ConfirmCallback(ValueSink sink, ButtonDialog dialog, MusicDialog host) {
	this.sink = sink;
	this.dialog = dialog;
	this.host = host;
    }

    @Override
    public void onCancel() {
	this.sink.finish(dialog);
	this.dialog.hide();
    }

    @Override
    public void onConfirm() {
	this.sink.finish(dialog);
	this.sink.commitValue(this.host.getValuesAsString());
	this.dialog.dismiss();
    }
}
