package com.soldezo.alarmclock.lib.alarmpreferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.permission.CameraPermission;
import com.velvatro.common.TimeStrings;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.PreferencesHelper;
import com.velvatro.views.TextButton;

/**
 * A barcode preference to be shown in the editing view of an alarm.
 */
@SuppressLint("ViewConstructor")
public class BarcodePreference extends SeekPreference {

	/**
	 * Shared by both toast helpers, so at most one toast of either kind appears per 2000 ms.
	 */
	private final long toastIntervalMillis = 2000L;
	private long lastToastTime = 0;
	
	TextView preparedText;

	/**
	 * Upper limit for the value; setValue clamps to it, so it can be below the bar maximum of 10.
	 */
	int noPreparedCodes;

	BarcodeConfigListener configureListener;
	
	private SharedPreferences prefs;

	/**
	 * The main constructor. Accepts a parent context, an icon image ref, and the
	 * number of prepared codes.
	 * 
	 * @param context
	 *            the parent context of this preference
	 * @param key
	 *            the preference key
	 * @param iconResource
	 *            icon ref from drawable
	 * @param configureListener
	 *            notified when the configure button was clicked
	 * @param preparedCodes
	 *            number of prepared barcodes
	 */
	public BarcodePreference(Context context, String key, int iconResource, BarcodeConfigListener configureListener,
			int preparedCodes) {
		// The value 1 also becomes min, so the bar spans 0..9 and shows values 1..10.
		super(context, key, iconResource, 1, 10, context.getString(StringResources.alarm_pref_barcodes));
		this.configureListener = configureListener;
		this.noPreparedCodes = preparedCodes;
		prefs = PreferencesHelper.getPreferences(this.context);
	}

	@Override
	protected View createView() {
		// init a vertical LL for preference layout
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		// add seekBar
		View seekBarView = super.createView();
		mainLayout.addView(seekBarView);

		// fill <label> <button> horizontal layout, sub-container
		LinearLayout.LayoutParams paramsInERP = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE,
				DeviceUtils.NOT_SET);
		LinearLayout innerLayout = new LinearLayout(context);
		// label
		preparedText = new TextView(context);
		preparedText.setText(context.getString(StringResources.barcode_prepared_text)
				+ TimeStrings.spaceBeforeNumber + noPreparedCodes);
		preparedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		preparedText.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(DeviceUtils.NOT_SET,
				DeviceUtils.NO_VALUE);
		textParams.leftMargin = 30;
		textParams.rightMargin = 20;
		innerLayout.addView(preparedText, textParams);
		// configure button
		TextButton configButton = new TextButton(context);
		configButton.setText(StringResources.btn_configure);
		configButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		configButton.setGravity(Gravity.CENTER);
		configButton.setOnClickListener(new BarcodeConfigClickListener(this));
		innerLayout.addView(configButton, new LinearLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NO_VALUE));
		// add layout
		innerLayout.setPadding(0, 10, 0, 0);
		mainLayout.addView(innerLayout);
		return mainLayout;
	}

	/**
	 * During a drag onProgressChanged routes here, so the stored value never exceeds the prepared
	 * count even while the thumb does.
	 */
	@Override
	public void setValue(int newValue) {
		// limit to maximum number of codes available
		if (newValue > noPreparedCodes) {
			newValue = noPreparedCodes;
		}
		super.setValue(newValue);
	}

	public int getNoPreparedCodes() {
		return noPreparedCodes;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Snaps the thumb back when released past the prepared count; with 3 codes and min 1 the
		// progress becomes 2, and with 0 codes it stays 0.
		if (seekBar.getProgress() + min > noPreparedCodes) {
			seekBar.setProgress(Math.max(0, noPreparedCodes - min));
			// trigger toast
			showNotEnoughToast();
		}
		// save progress
		super.onStopTrackingTouch(seekBar);
	}

	@Override
	public void setChecked(boolean newState) {
		if (newState) {
			// The default comes from a string resource that must parse as an integer; only the
			// value 1 enables the built-in scan.
			boolean useBuildIn = prefs.getBoolean(
					context.getString(StringResources.barcodemethod_buildin_scan_key),
					Integer.valueOf(
							context.getString(StringResources.barcodemethod_buildin_scan_def)) == 1);
			// The camera check runs first, so when both problems apply only the permission toast
			// appears; either one forces unchecked.
			if (useBuildIn && !CameraPermission.isCameraGranted(context)) {
				showNoEditPermissionToast();
				newState = false;
			} else if (noPreparedCodes == 0) {
				showNotEnoughToast();
				newState = false;
			} else {
				// go ahead
			}
		} else {
			// always possible to turn off barcode watchout
		}
		
		// Turning the option off is never refused.
		super.setChecked(newState);
	}

	/**
	 * Update the number of prepared barcodes.
	 * 
	 * @param noCodes
	 *            number of prepared barcodes
	 */
	public void setNumberOfPreparedBarcodes(int noCodes) {
		noPreparedCodes = noCodes;
		// has current value max?
		if (value > noPreparedCodes) {
			// set new progress = max
			setProgress(Math.max(0, noPreparedCodes - min));
			// setValue also moves the bar to value - min; with 0 codes that is -1, which SeekBar
			// clamps to 0.
			setValue(noPreparedCodes);
			notifyChanged();
		} else if (value == 0 && noPreparedCodes > 0) {
			// set progress to 1
			setProgress(Math.max(0, 1 - min));
			// A value of 0 is lifted to 1 once codes exist.
			setValue(1);
		}
		// update checkbox state if no codes prepared
		if (checked && noPreparedCodes == 0) {
			// Goes through the override with false, so no toast is shown.
			setChecked(false);
			notifyChanged();
		}
		// update text in layout
		if (preparedText != null) {
			// preparedText stays null until createView has run.
			preparedText.setText(context.getString(StringResources.barcode_prepared_text)
					+ TimeStrings.spaceBeforeNumber + noPreparedCodes);
		}
	}

	private void showNoEditPermissionToast() {
		long now = System.currentTimeMillis();
		if ((now - lastToastTime) > toastIntervalMillis) {
			lastToastTime = now;
			Toast.makeText(context, context.getString(StringResources.perm_camera_no_perm_editing), Toast.LENGTH_LONG)
					.show();
		}
	}
	
	private void showNotEnoughToast() {
		long now = System.currentTimeMillis();
		if ((now - lastToastTime) > toastIntervalMillis) {
			lastToastTime = now;
			Toast.makeText(context, context.getString(StringResources.barcode_prepared_not_enough), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Called from the configure button; forwards to the listener given at construction.
	 */
	void toggle() {
		configureListener.onConfigure();
	}

}
