/*
 * Ends the settings-dialog step by notifying the owner's listener whenever that dialog is
 * dismissed.
 */
package com.velvatro.permission;

import android.content.DialogInterface;

class ResultOnDismissListener implements DialogInterface.OnDismissListener {

    final PermissionRequest owner;

    ResultOnDismissListener(PermissionRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        owner.notifyListener();
    }
}
