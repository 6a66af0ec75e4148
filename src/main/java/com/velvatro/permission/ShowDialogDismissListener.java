/*
 * Starts the system permission prompt when an explanation dialog is dismissed, however it was
 * closed.
 */
package com.velvatro.permission;

import android.content.DialogInterface;

class ShowDialogDismissListener implements DialogInterface.OnDismissListener {

    final PermissionRequest owner;

    ShowDialogDismissListener(PermissionRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        owner.requestSystemPermission();
    }
}
