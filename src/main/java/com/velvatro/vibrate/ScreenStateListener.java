/*
 * Routes both screen-on and screen-off events to the vibrator's tick. Any change in screen state
 * then pulses and restarts the cycle, or cancels it when stopped.
 */
package com.velvatro.vibrate;

import com.velvatro.logger.Logger;

class ScreenStateListener implements ScreenListener {

    final ScreenVibrator controller;

    ScreenStateListener(ScreenVibrator controller) {
	this.controller = controller;
    }

    @Override
    public void onScreenOn() {
	Logger.log("Vibrator ScreenOn");
	controller.tick();
    }

    @Override
    public void onScreenOff() {
	Logger.log("Vibrator ScreenOn");
	controller.tick();
    }
}
