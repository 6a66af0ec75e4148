/*
 * When a value dialog closes confirmed, stores its result in the owner's data and refreshes the
 * description. Because of the cast, this listener must only be attached to a ValueDialog.
 */
package com.velvatro.views;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final MusicDialog owner;

    DialogDismissListener(MusicDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ValueDialog editDialog = (ValueDialog) dialog;
        if (editDialog.isConfirmed()) {
            owner.data = editDialog.getResult();
            owner.refreshDescription();
        }
    }
}
