/*
 * A base Activity that creates a ScreenTracker for its concrete subclass only when tracking is
 * enabled, and calls onScreenShown on every resume. getTracker returns null when tracking was off
 * at creation.
 */
package com.velvatro.tracking;

import android.app.Activity;
import android.os.Bundle;

import com.velvatro.alarm.tracking.ScreenTracker;

public class TrackedActivity extends Activity {

	ScreenTracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (TrackingHub.isEnabled()) {
			tracker = new ScreenTracker(this.getClass());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (tracker != null) {
			tracker.onScreenShown();
		}
	}

	public ScreenTracker getTracker() {
		return tracker;
	}

}
