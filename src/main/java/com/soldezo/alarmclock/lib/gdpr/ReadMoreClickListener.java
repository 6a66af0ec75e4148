/*
 * Reveals the hidden sections of a ConsentIntroDialog. A click hides the read-more button, then
 * sets every view in the dialog's hiddenViews list to VISIBLE.
 */
package com.soldezo.alarmclock.lib.gdpr;

import android.view.View;

import com.velvatro.views.TextButton;

import java.util.Iterator;

class ReadMoreClickListener implements View.OnClickListener {

    private final TextButton readMoreButton;
    final ConsentIntroDialog owner;

    ReadMoreClickListener(ConsentIntroDialog consentIntroDialog, TextButton readMoreButton2) {
        owner = consentIntroDialog;
        readMoreButton = readMoreButton2;
    }

    @Override
    public void onClick(View v) {
        readMoreButton.setVisibility(View.GONE);
        // The list is read at click time, and each entry is cast to View.
        for (Iterator it = owner.hiddenViews.iterator(); it.hasNext(); ) {
            View v2 = (View) it.next();
            v2.setVisibility(View.VISIBLE);
        }
    }
}
