/*
 * Bridges the RandomizeDialog's button callback to the dialog. Button id 0 calls confirm, which
 * marks the dialog confirmed and dismisses it; any other id does nothing here.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;

class DialogCallback implements ButtonClickListener {
    final RandomizeDialog owner;

    DialogCallback(RandomizeDialog randomizeDialog) {
        owner = randomizeDialog;
    }

    @Override
    public void onButtonClick(ButtonDialog dialog, int buttonId) {
        if (buttonId == 0)
            owner.confirm();
    }
}
