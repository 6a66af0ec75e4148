package com.velvatro.views;

class ClockTickRunnable implements Runnable {
	final DigitalClock clock;

	ClockTickRunnable(DigitalClock clock) {
		this.clock = clock;
	}

	@Override
	public void run() {
		if (!clock.detached) {

			// Step to the next update based on the current time.
			long now = System.currentTimeMillis();

			clock.setTimeTexts(now);

			// Calculate the next time to tick on an interval, and schedule
			// a callback.
			long delay = clock.updateInterval - (now % clock.updateInterval);
			// The delay lands the next tick on an interval boundary; interval 1000 with now%1000 =
			// 250 gives 750 ms.
			clock.handler.postDelayed(clock.ticker, delay);
		}
	}

}
