/*
 * Runnable the vibrator's handler posts, and each run calls the owner's tick.
 */
package com.velvatro.vibrate;

class VibrateTask implements Runnable {

    final PatternVibrator owner;
    
    VibrateTask(PatternVibrator owner) {
	this.owner = owner;
    }
    
    @Override
    public void run() {
	owner.tick();
    }    
}
