/*
 * Click handler that sets the BatchDialog's skipCount to 0 and then has the dialog show its
 * summary.
 */
package com.velvatro.dialog;

import android.view.View;

class ClearTimerListener implements View.OnClickListener{
    final BatchDialog dialog;

    ClearTimerListener(BatchDialog b){
        dialog = b;
    }

    @Override
    public void onClick(View v) {
        dialog.skipCount = 0;
        dialog.showSummary();
    }
}
