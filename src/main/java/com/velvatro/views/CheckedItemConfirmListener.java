/*
 * Handles a dialog button click by passing the list's checked item position to the playback
 * callback's select method. Only button index 0 does this; clicks on any other button are ignored
 * here.
 */
package com.velvatro.views;

import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;

class CheckedItemConfirmListener implements ButtonClickListener {
        final MusicDialog owner;
        private final ChoiceListView list;
        private final PlaybackListener callback;

        CheckedItemConfirmListener(MusicDialog owner, ChoiceListView list, PlaybackListener callback) {
            this.owner = owner;
            this.list = list;
            this.callback = callback;
        }

        @Override
        public void onButtonClick(ButtonDialog dialog, int position) {
            if (position == 0) {
                int pos = list.getCheckedItemPosition();
                callback.select(pos);
            }
        }
    }
