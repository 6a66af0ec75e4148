/*
 * Shows whether the system still applies battery optimization to this app and guides the user to
 * switch it off, remembering in shared preferences whether the prompt should come back. Each time
 * the dialog window gains focus, the content is rebuilt from the PowerManager state, so returning
 * from the system settings turns the warning layout into the confirmation layout. The warning's
 * button opens an instruction dialog, and dismissing that dialog calls openBatterySettings, which
 * falls back through several settings screens. onStop writes the two flags that the static
 * shouldShowDialog later reads, and resetPreferences clears them while optimization is still
 * active.
 */
package com.velvatro.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldezo.alarmclock.lib.DrawableRes;
import com.soldezo.alarmclock.lib.LayoutIds;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.ViewIds;
import com.velvatro.util.PreferencesHelper;
import com.velvatro.views.TextButton;

public class BatteryOptimizationDialog extends ButtonDialog {
	private Context context;
	private SharedPreferences preferences;
	/**
	 * Becomes true the first time a refresh finds optimization not needed and is never set back to
	 * false, so the confirmation layout stays for the rest of this dialog's life.
	 */
	private boolean optimizationOff = false;
	/**
	 * Made visible only in the warning state, and only after the prompt has been closed once
	 * before; onStop reads it to decide on the permanent opt-out.
	 */
	private CheckBox dontShowCheckBox;
	private View dialogView;
	
	public BatteryOptimizationDialog(Context context, SharedPreferences preferences) {
		// A title of 0 means no title; the only button is a first-position Cancel, which
		// showOkState later relabels to OK.
		super(context, 0, StringResources.btn_cancel, 0, 0, null);
		this.context = context;
		this.preferences = preferences;
		initViews();
	}

	private void initViews() {
		// The layout is inflated and attached once here; refreshViews later changes only the views
		// inside it.
		dialogView = createView();
		dontShowCheckBox = (CheckBox) dialogView
				.findViewById(ViewIds.checkbox);
	}
	
	@SuppressLint("InflateParams")
	private View createView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because addContentView attaches it to the base dialog's
		// content layout.
		View view = inflater.inflate(
				LayoutIds.battery_optimization_dialog, null);
		addContentView(view);
		return view;
	}
	
	private void refreshViews() {
		ImageView signImage = (ImageView) dialogView
				.findViewById(ViewIds.signImage);
		TextView title = (TextView) dialogView.findViewById(ViewIds.title);
		TextView text = (TextView) dialogView.findViewById(ViewIds.text);
		TextButton button = (TextButton) dialogView
				.findViewById(ViewIds.button);
		// PowerManager is asked on every refresh, so a change made in the settings screen shows up
		// when the dialog regains focus.
		if (!isOptimizationNeeded(context)) {
			optimizationOff = true;
		}
		if (optimizationOff) {
			showOkState(signImage, title, text, button);
		} else {
			showWarningState(signImage, title, text, button);
		}
	}

	private void showOkState(ImageView signImage, TextView title, TextView text,
			TextButton button) {
		signImage.setBackgroundResource(DrawableRes.sign_ok_256);
		title.setText(StringResources.battery_optim_off_title);
		text.setText(StringResources.battery_optim_off_text);
		// With optimization already off there is nothing to open, so the instruction button and
		// the opt-out checkbox are both hidden.
		button.setVisibility(View.GONE);
		dontShowCheckBox.setVisibility(View.GONE);
		setButtonText(0, StringResources.btn_ok);
	}

	private void showWarningState(ImageView signImage, TextView title,
			TextView text, TextButton button) {
		signImage.setBackgroundResource(DrawableRes.sign_warning_256);
		title.setText(StringResources.battery_optim_on_title);
		String message = context.getString(StringResources.battery_optim_on_text);
		// On API 28 and later an extra paragraph is appended after a line break.
		if (isAndroid9OrLater()){
			message = message
					+ "\n"
					+ context.getString(StringResources.battery_optim_on_android_9);
		}
		text.setText(message);
		button.setOnClickListener(new BatteryButtonListener(this));
		// The opt-out checkbox appears only from the second showing on, because onStop sets this
		// flag when the dialog closes in the warning state.
		if (preferences.getBoolean("batteryOptimShown", false)) {
			dontShowCheckBox.setVisibility(View.VISIBLE);
		}
	}

	final void openInstructions() {
		showInstructions(context);
	}

	/**
	 * Any dismissal of the instruction dialog, not only its OK button, triggers the dismiss
	 * listener, which then opens the battery settings.
	 */
	public static void showInstructions(Context context) {
		ButtonDialog dialog = DialogFactory.showResDialog(context,
				StringResources.battery_optim_on_instruction);
		dialog.setOnDismissListener(new InstructionDismissListener(context));
		dialog.show();
	}
	
	@TargetApi(23)
	public static void openBatterySettings(Context context) {
		// Tries the system list of battery optimization settings for all apps first.
		try {
			Intent intent = new Intent(
					Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			try {
				String packageName = context.getPackageName();
				PowerManager power = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				// If that screen is missing and the app is still optimized, the per-app exemption
				// request is launched for this package through a package: URI, and a long toast
				// explains the fallback.
				if (!power.isIgnoringBatteryOptimizations(packageName)) {
					Intent intent = new Intent(
							Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
					intent.setData(Uri.parse("package:" + packageName));
					context.startActivity(intent);
					Toast.makeText(
							context,
							context.getString(StringResources.battery_optim_set_no_settings)
									+ "\n"
									+ context
											.getString(StringResources.battery_optim_set_direct),
							Toast.LENGTH_LONG).show();
				} else {
					// If the app is already exempt, a toast reports it and the general settings
					// screen opens instead.
					Toast.makeText(
							context,
							context.getString(StringResources.battery_optim_set_already_enabled)
									+ "\n"
									+ context
											.getString(StringResources.battery_optim_set_no_settings)
									+ "\n"
									+ context
											.getString(StringResources.battery_optim_set_failed),
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					context.startActivity(intent);
				}
			} catch (ActivityNotFoundException e1) {
				// Last resort, reached when the exemption request cannot be resolved either: open
				// the general settings and show a toast built from the no-settings and failed
				// strings.
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				context.startActivity(intent);
				Toast.makeText(
						context,
						context.getString(StringResources.battery_optim_set_no_settings)
								+ "\n"
								+ context
										.getString(StringResources.battery_optim_set_failed),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Views are refreshed only when focus is gained; losing focus, for example when the
		// instruction dialog or the settings screen opens, leaves them unchanged.
		if (hasFocus) {
			refreshViews();
		}
	}

	@Override
	protected void onStop() {
		SharedPreferences.Editor editor = preferences.edit();
		// The shown flag is set first and cleared again below when the dialog ended in the
		// confirmation state; for a repeated key, the last put in the editor wins. Example: if the
		// dialog closes while optimization is still on, the flag stays true, so shouldShowDialog
		// returns true next time even if optimization was switched off elsewhere; that next
		// showing finds it off and clears the flag.
		editor.putBoolean("batteryOptimShown", true);
		// A ticked checkbox sets a permanent opt-out; an unticked one never clears an earlier
		// opt-out.
		if (dontShowCheckBox.isChecked()) {
			editor.putBoolean("batteryDontShow", true);
		}
		if (optimizationOff) {
			editor.putBoolean("batteryOptimShown", false);
		}
		// commit writes synchronously, so both flags are stored before the dialog stops.
		editor.commit();
		super.onStop();
	}

	/**
	 * Returns false whenever the opt-out is set; otherwise it returns true while optimization is
	 * on, and once more after optimization was turned off so the user sees the confirmation
	 * layout.
	 */
	public static boolean shouldShowDialog(Context context, SharedPreferences preferences) {
		boolean show = false;
		if (!preferences.getBoolean("batteryDontShow", false)) {
			if (isOptimizationNeeded(context)) {
				show = true;
			} else if (preferences.getBoolean("batteryOptimShown", false)) {
				// The dialog was last closed while optimization was still on.
				show = true;
			}
		}
		return show;
	}
	
	@TargetApi(23)
	public static boolean isOptimizationNeeded(Context context) {
		// Below API 23 the method reports that nothing is needed.
		if (isMarshmallowOrLater()) {
			String packageName = context.getPackageName();
			PowerManager power = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			return !power.isIgnoringBatteryOptimizations(packageName);
		}
		return false;
	}
	
	
	public static boolean isMarshmallowOrLater() {
		return Build.VERSION.SDK_INT >= 23;
	}

	/**
	 * Both flags are cleared only while optimization is active; when it is already off, the stored
	 * flags are left as they are.
	 */
	public static void resetPreferences(Context context) {
		SharedPreferences preferences = PreferencesHelper.getPreferences(context);
		// Make the dialog appear again if optim is requested.
		if (isOptimizationNeeded(context)) {
			preferences.edit().putBoolean("batteryDontShow", false)
					.putBoolean("batteryOptimShown", false).commit();
		}
	}
	
	private boolean isAndroid9OrLater() {
		// API level 28 is Android 9.
		return (Build.VERSION.SDK_INT >= 28);
	}
}
