/*
 * Lets the user email the stored log. send first checks that external storage is mounted, that
 * logging is enabled in preferences and that the log has entries, and shows an error dialog for
 * the first check that fails. It then asks about adding personal data; button 0 has the alarm,
 * barcode and playlist databases dump their contents, and any dismissal starts sendEmail.
 * sendEmail builds the report on a worker thread and attaches it as a file when storage permission
 * is granted and writing succeeds, or puts it in the body otherwise. It then starts an ACTION_SEND
 * activity and calls the optional listener.
 */
package com.velvatro.logger;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;

import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.soldezo.alarmclock.lib.databases.BarcodeDatabase;
import com.soldezo.alarmclock.lib.databases.PlaylistDatabase;
import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.permission.StoragePermission;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.PreferencesHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LoggerSender {

	public static void send(final Context context) {
		send(context, null);
	}

	public static void send(final Context context, final OnSendFinishedListener listener) {
		if (canSend(context)) {
			ButtonDialog askLogAreYouSureDialog = DialogFactory.showNeutralDialog(context, StringResources.logger_send_personal, StringResources.btn_yes, StringResources.btn_no, new ButtonClickListener() {

				@Override
				public void onButtonClick(ButtonDialog dlg, int button) {
					// Only button 0 triggers the dumps; any other button adds nothing to the log.
					if (button == 0) {
						AlarmDatabase.getInstance(context).dumpAlarms();
						BarcodeDatabase.getInstance(context).dumpAll();
						PlaylistDatabase.getInstance(context).logDump();
					}
				}
			});
			
			// Dismissal follows either answer, so the email step always runs; only the dumps
			// depend on the choice.
			askLogAreYouSureDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					DeviceUtils.showLongToast(context, context.getString(StringResources.logger_send_info), 8);

					sendEmail(context, listener);

				}
			});

			askLogAreYouSureDialog.show();
		}
	}
	
	static void sendEmail(final Context context, final OnSendFinishedListener listener) {
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(StringResources.logger_is_preparing));
		progressDialog.show();

		// new Handler() binds to the calling thread's Looper, so this must run on a looper thread
		// such as the UI thread; the error dialog is posted back through it.
		final Handler handler = new Handler();
		new Thread(new Runnable() {

			@Override
			public void run() {
				File file = null;
				if (StoragePermission.isStorageGranted(context)) {
					try {
						// If writing fails, file stays null and the report goes into the email
						// body instead.
						file = createLogFile(context);
					} catch (final Exception e) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								String text = context.getString(StringResources.logger_send_error_unknow);
								// The "$1" placeholder in the resource string is replaced by the
								// exception message.
								text = text.replace("$1", e.getMessage());
								DialogFactory.showTextDialog(context, text).show();
							}
						});
					}
				}

				String subject = "[I Can't Wake Up!] Log";
				try {
					PackageInfo manager = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					String version = manager.versionName;
					subject += " " + version;
				} catch (PackageManager.NameNotFoundException e) {
				}

				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(StringResources.mail_address)});
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				// This second setType replaces the first, so the intent's type is message/rfc822.
				emailIntent.setType("message/rfc822");

				String text = "Please write short info about what happened";
				if (file != null) {
					// The file is shared as a content URI from GenericLogFileProvider, not as a
					// raw path.
					emailIntent.putExtra(Intent.EXTRA_STREAM, GenericLogFileProvider.getUriForFile(context, "com.soldezo.alarmclock.logger.fileprovider", file));
				} else {
					// getReport returns null while Logger is uninitialized, and the body then ends
					// with "null".
					String report = Logger.getReport(context);
					text += "\n\n\n\n================ LOG ====================\n" + report;
				}
				emailIntent.putExtra(Intent.EXTRA_TEXT, text);

				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				context.startActivity(emailIntent);
				// The listener is called on the worker thread once startActivity returns.
				if (listener != null) listener.onSendFinished();
			}
		}).start();
	}
	
	
	static File createLogFile(Context context) throws IOException {
		File sdcard = Environment.getExternalStorageDirectory();
		// The folder named by app_folder sits at the external storage root and is created if it is
		// missing.
		File dir = new File(sdcard, context.getString(StringResources.app_folder));
		if (!dir.exists()) dir.mkdir();
        File file = new File(dir, "log.txt");

        // FileWriter overwrites any earlier log.txt, and the writer is closed in finally even if
        // writing throws.
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));
		try {
			String report = Logger.getReport(context);
			writer.write(report);
		} finally {
			writer.close();
		}
    
        return file;
	}
	
	private static boolean canSend(Context context) {
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			DialogFactory.showResDialog(context, StringResources.logger_send_error_mounted).show();
			return false;
		}
			
		SharedPreferences pref = PreferencesHelper.getPreferences(context);
		// Reads the same preference and default as the Logger constructor, so it follows the
		// stored setting, not Logger.enable or disable.
		boolean enabled = pref.getBoolean(context.getString(StringResources.logger_enable_key),  Integer.valueOf(context.getString(StringResources.logger_enable_def)) != 0);
		if (!enabled ) {
			DialogFactory.showResDialog(context, StringResources.logger_send_error_notenabled).show();
			return false;
		}

		Logger.log("loggerSend");
		long n = Logger.getLogCount();
		// A count below 1 means the table holds no rows, and sending is refused.
		if (n < 1) {
			DialogFactory.showResDialog(context, StringResources.logger_send_error_empty).show();
			return false;
		}
		return true;
	}

	/**
	 * Implemented by callers that need to know when the email activity has been started.
	 */
	public interface OnSendFinishedListener {
		void onSendFinished();
	}
}
