/*
 * A Fragment base that creates a ScreenTracker for its subclass only when tracking is enabled, and
 * calls onScreenShown on each resume. getTracker may return null.
 */
package com.velvatro.tracking;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.velvatro.alarm.tracking.ScreenTracker;

public class TrackedSupportActivity extends Fragment {

	ScreenTracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (TrackingHub.isEnabled()) {
			tracker = new ScreenTracker(this.getClass());
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (tracker != null) {
			tracker.onScreenShown();
		}
	}

	public ScreenTracker getTracker() {
		return tracker;
	}

}
