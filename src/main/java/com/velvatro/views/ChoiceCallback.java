/*
 * Forwards every list item selection to the playback handler's preview method, using the same
 * position.
 */
package com.velvatro.views;

class ChoiceCallback implements SelectionListener {
    final MusicDialog owner;
    private final PlaybackListener handler;

    ChoiceCallback(MusicDialog owner, PlaybackListener handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void onItemSelected(int pos) {
        handler.preview(pos);
    }
}
