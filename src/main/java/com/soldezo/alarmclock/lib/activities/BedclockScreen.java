/*
 * Shows a full-screen digital clock whose text size depends on whether the display is wider than
 * it is tall, and which uses 24-hour time when that preference is set. The window shows over the
 * lock screen, and it stays on only when the bedclock preference is set. The first tap dims the
 * screen, and a later tap closes the screen.
 */
package com.soldezo.alarmclock.lib.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.soldezo.alarmclock.lib.ColorResourceIds;
import com.soldezo.alarmclock.lib.DimenResourceIds;
import com.soldezo.alarmclock.lib.LocaleContextWrapper;
import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.tracking.TrackedActivity;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.FontLoader;
import com.velvatro.util.PreferencesHelper;
import com.velvatro.util.ViewUtils;
import com.velvatro.views.DigitalClock;

public class BedclockScreen extends TrackedActivity {

	private DigitalClock clock;
	private boolean dimmed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceUtils.setFullscreen(getWindow());

		Resources resources = getResources();
		int textColor = resources.getColor(ColorResourceIds.main_text);
		// Landscape and portrait use different size resources, chosen once at creation.
		int textSize = resources.getDimensionPixelSize(getOrientationKind() == Configuration.ORIENTATION_LANDSCAPE
				? DimenResourceIds.bedclock_landscape : DimenResourceIds.bedclock_portrait);
		clock = new DigitalClock(this, false, textSize, textColor);

		SharedPreferences sharedPreferences = PreferencesHelper.getPreferences(this);
		// Unlike the other settings, the 24-hour preference defaults to false without a resource
		// default.
		boolean use24h = sharedPreferences.getBoolean(getString(StringResources.time_format_key), false);

		if (use24h)
			clock.enable24hMode();

		clock.setGravity(Gravity.CENTER);
		clock.setTypeface(FontLoader.getTypeface(this, FontLoader.boldFontIndex));

		setContentView(clock);

		boolean bedclock_on = sharedPreferences.getBoolean(
				getString(StringResources.bedclock_on_key),
				Integer.valueOf(getString(StringResources.bedclock_on_def)) != 0);

		// The window shows over the lock screen, dismisses the keyguard and turns the screen on;
		// keep-screen-on is added only when bedclock_on is set.
		int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_FULLSCREEN;

		if (bedclock_on) {
			flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		}

		getWindow().addFlags(flags);

		clock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleDim();
			}
		});
	}

	final void toggleDim() {
		// The first tap drops the brightness to 0.1; any tap after that finishes the activity.
		if (!dimmed) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = 0.1f;
			getWindow().setAttributes(lp);
			dimmed = true;
		} else
			finish();
	}

	public int getOrientationKind() {
		Display d = getWindowManager().getDefaultDisplay();
		// Equal width and height count as portrait.
		return DeviceUtils.getDisplayWidth(d) > ViewUtils.getDisplayHeight(d)
				? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the clock when the screen returns to the foreground.
		if (clock != null)
			clock.refresh();
	}
	
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
	}
}
