/*
 * Operations on a list of sounds: select an item, preview it, and free the player.
 */
package com.velvatro.views;

interface PlaybackListener {
    void release();

    void select(int position);

    void preview(int position);
}
