/*
 * Callbacks for the screen turning on or off.
 */
package com.velvatro.vibrate;

interface ScreenListener {
    void onScreenOn();
    void onScreenOff();
}
