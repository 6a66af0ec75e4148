/*
 * Barcode capture screen built on the embedded scanner's CaptureActivity, configured from intent
 * extras: fullscreen when started by an alarm, shown over the lock screen, and optionally with an
 * automatic torch. With QUIT_BLOCK set, it binds to AlarmService and forwards its focus and resume
 * events to that service's quit block until finish or destroy.
 */
package com.soldezo.alarmclock.lib.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.soldezo.alarmclock.lib.LocaleContextWrapper;
import com.soldezo.alarmclock.lib.services.AlarmService;
import com.soldezo.alarmclock.lib.services.AlarmServiceBinder;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.velvatro.util.DeviceUtils;
import com.velvatro.logger.Logger;

public class BarcodeScanActivity extends CaptureActivity {

	protected AlarmService alarmService;
	boolean quitBlock;
	ServiceConnection serviceConnection = null;
	boolean bound = false;
	DecoratedBarcodeView barcodeScannerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Intent prev = getIntent();

		boolean byAlarm = prev.getBooleanExtra("RUN_BY_ALARM", false);

		// Applied before super.onCreate, which builds the scanner content through
		// initializeContent.
		if (byAlarm) {
			DeviceUtils.setFullscreen(getWindow());
		}

		super.onCreate(savedInstanceState);

		boolean hide = prev.getBooleanExtra("HIDE_SCREENLOCK", false);
		if (hide)
			DeviceUtils.showOverLockscreen(getWindow());

		// The camera settings are read from the intent in super.onCreate and the camera opens on
		// resume, so the light setting is applied in between.
		if ("LIGHT_AUTO".equals(prev.getStringExtra("LIGHT_SETTING")))
			barcodeScannerView.getBarcodeView().getCameraSettings().setAutoTorchEnabled(true);

		// Only with this flag set is the alarm service bound; without it, no events are forwarded.
		quitBlock = prev.getBooleanExtra("QUIT_BLOCK", false);

		if (quitBlock) {
			bindAlarmService();
		}

		Logger.log("BarcodeScanActivity quit block: " + quitBlock);
	}

	@Override
	protected DecoratedBarcodeView initializeContent() {
		// Kept so onCreate can reach the camera settings after super.onCreate; it stays null until
		// then.
		barcodeScannerView = super.initializeContent();
		return barcodeScannerView;
	}

	@Override
	public void finish() {
		// Cleared first, so focus changes while the screen closes no longer reach the service.
		quitBlock = false;

		super.finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// alarmService stays null until the connection arrives, so events before that are dropped.
		if (quitBlock && alarmService != null) {

			// Focus gained and focus lost reach the service's quit block.
			if (hasFocus) {
				alarmService.quitBlockFocus();
			} else {
				alarmService.quitBlockLostFocus();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resume reaches the service's quit block too.
		if (quitBlock && alarmService != null)
			alarmService.quitBlockResume();
	}

	private void bindAlarmService() {

		serviceConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				alarmService = null;
				setBound(false);
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Events start reaching the service from here on.
				alarmService = ((AlarmServiceBinder) service).getService();
				setBound(true);
			}
		};

		// Bind to AlarmService
		bindService(new Intent(this, AlarmService.class), serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	private void unbindAlarmService() {

		if (serviceConnection != null) {
			// Unbinds right away, whether or not the connection callback has arrived yet.
			try {
				// Unbind from the service
				unbindService(serviceConnection);
			} catch (Exception e) {
				Logger.logExceptionWithDetails(e,
						"BarcodeScanActivity onbind error");
			}
			serviceConnection = null;
			alarmService = null;
			setBound(false);
		}
	}

	/**
	 * Written from service callbacks and on unbind.
	 */
	final synchronized void setBound(boolean val) {
		this.bound = val;
	}

	@Override
	protected void onDestroy() {
		// Releases the alarm service binding when the scanner goes away.
		unbindAlarmService();
		super.onDestroy();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
	}
}
