/*
 * Opens the owner's app settings screen when button 0 of the final-deny dialog is clicked; other
 * buttons do nothing here.
 */
package com.velvatro.permission;

import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;

class SettingsButtonListener implements ButtonClickListener {

    final PermissionRequest owner;

    SettingsButtonListener(PermissionRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onButtonClick(ButtonDialog dialog, int which) {
        boolean wentToSettings = which == 0;
        if (wentToSettings) {
            owner.openAppSettings();
        }
    }
}
