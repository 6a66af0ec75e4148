/*
 * Runs a typing task: it picks a target text, shows it, and checks the input field after every
 * edit. The target is a random line from a UTF-8 text file when file use is on and storage
 * permission is granted; otherwise it is random text drawn from selected character pools. Each
 * edit leads to one of three outcomes: an exact match calls onCancel, a prefix shows progress
 * equal to the typed length, and anything else shows the error text. Lifecycle hooks show or hide
 * the soft keyboard and switch orientation according to preferences read in the constructor.
 */
package com.soldezo.alarmclock.lib.wums;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldezo.alarmclock.lib.DrawableRes;
import com.soldezo.alarmclock.lib.LayoutIds;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.ViewIds;
import com.velvatro.alarm.tracking.TaskRewriteTracker;
import com.velvatro.logger.Logger;
import com.velvatro.permission.StoragePermission;
import com.velvatro.tracking.TrackingHub;
import com.velvatro.util.ViewUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Random;
import java.util.Vector;

/**
 * Wake up method where user has to rewrite a piece of text.
 * 
 */
@SuppressLint("ViewConstructor")
public class RewriteMethod extends WakeUpMethod implements TextWatcher {

	/** Text for input. */
	private String targetText;
	/** Length of the text. */
	private int targetLength;

	/** Input field. */
	EditText inputField;
	/** Text to rewrite. */
	TextView rewriteText;

	/** Shows correct input or error. */
	TextView progressText;
	/** Progress indicator. */
	ProgressBar progressBar;

	/** Shows keyboard. */
	InputMethodManager inputMethodManager;

	/**
	 * Read from preferences in the constructor. serifs switches both text views to a serif face,
	 * and when portrait is false the orientation follows the sensor while shown. keyboard shows
	 * the soft keyboard on onShown and onStart.
	 */
	private boolean serifs;
	private boolean portrait;
	private boolean keyboard;

	/** 150 char limit. */
	private final int textLimit = 150;
	/** a-z, A-Z, 0-9, symbols. */
	private static final int charStarts[] = { 97, 65, 48, 33 };
	/**
	 * Pool k covers charCounts[k] consecutive code points starting at charStarts[k]; for example,
	 * pool 2 covers 48 to 57, the digits 0 to 9.
	 */
	private static final int charCounts[] = { 26, 26, 10, 15 };

	public RewriteMethod(Activity activity, WUMListener helper, Bundle extras) {
		super("Rew", activity, helper, extras);

		// null means no text has been chosen yet; any path that leaves it null falls back to
		// generated text further down.
		targetText = null;

		try {
			String sampleFile = null, sampleFileDefault = "null";

			int difficulty = extras.getInt("diff");
			String chars;
			int length;
			boolean useFile;

			// chars is a flag string in which the k-th character equal to '1' enables pool k + 1;
			// the default "000" leaves only lowercase letters.
			if (!extras.getBoolean("useArgs")) {
				chars = prefs.getString(baseContext.getString(StringResources.rewritemethod_types_key)
						+ difficulty, "000");
				length = prefs
						.getInt(baseContext.getString(StringResources.rewritemethod_length_key)
								+ difficulty, Integer.valueOf(baseContext.getString(StringResources.rewritemethod_length_def)));
				useFile = prefs.getBoolean(
						baseContext.getString(StringResources.rewritemethod_file_use_key)
								+ difficulty,
						Integer.valueOf(baseContext.getString(StringResources.rewritemethod_file_use_def)) != 0);
			} else {
				chars = extras.getString("CHARS");
				length = extras.getInt("LENGTH");
				useFile = extras.getBoolean("TEXTS");
			}

			// Without storage permission the task shows a toast and falls back to generated text.
			// Otherwise the path comes from preferences (defaulting to the rewrite texts path) or
			// from the "SENTENCE" extra.
			if (useFile) {
				if (!StoragePermission.isStorageGranted(baseContext)) {
					useFile = false;
					targetText = null;

					Toast.makeText(
							baseContext,
							baseContext
									.getString(StringResources.task_error_no_storage_permission),
							Toast.LENGTH_LONG).show();
				} else {
					sampleFileDefault = WUMConstants.rewriteTextsPath(baseContext);
					if (!extras.getBoolean("useArgs"))
						sampleFile = prefs
								.getString(baseContext
										.getString(StringResources.rewritemethod_filepath_key)
										+ difficulty, sampleFileDefault);
					else
						sampleFile = extras.getString("SENTENCE");

					targetText = loadRandomSentence(sampleFile);

					if (targetText == null)
						Toast.makeText(
								baseContext,
								baseContext
										.getString(StringResources.rewrite_task_file_view_error_cant_load),
								Toast.LENGTH_LONG).show();
				}
			} else {
				targetText = null;
			}

			// Covers file use being off, missing permission and a file that could not be loaded.
			if (targetText == null)
				targetText = generateRandomText(chars, length);

			addView(inflater.inflate(LayoutIds.rewrite_method,
					null));

			boolean defaultPortrait = Integer
					.valueOf(baseContext
							.getString(StringResources.rewritemethod_portrait_def)) != 0;
			portrait = prefs.getBoolean(
					baseContext.getString(StringResources.rewritemethod_portrait_key),
					defaultPortrait);
			boolean defaultKeyboard = Integer
					.valueOf(baseContext
							.getString(StringResources.rewritemethod_keyboard_def)) != 0;
			keyboard = prefs.getBoolean(
					baseContext.getString(StringResources.rewritemethod_keyboard_key),
					defaultKeyboard);
			boolean defaultSerif = Integer
					.valueOf(baseContext
							.getString(StringResources.rewritemethod_serifs_def)) != 0;
			serifs = prefs.getBoolean(
					baseContext.getString(StringResources.rewritemethod_serifs_key),
					defaultSerif);

			// targetLength must be set before initLayout, which uses it as the progress maximum.
			targetLength = targetText.length();

			initLayout();
			// With empty input, "" is a prefix of any non-empty target, so progress 0 is shown; an
			// empty target would match at once.
			checkInput();

			// Failures while creating the tracker are only logged and do not end the task.
			try {
				boolean customFile = false;
				// customFile marks a file path that differs from the default. The XOR values tell
				// the tracker which display settings differ from their defaults.
				if (useFile && !sampleFile.equals(sampleFileDefault))
					customFile = true;

				if (TrackingHub.isEnabled())
					this.helper = new TaskRewriteTracker(
							startedFrom, 
							difficulty, 
							chars, 
							length, 
							useFile, 
							customFile,
							defaultPortrait ^ portrait,
							defaultKeyboard ^ keyboard,
							defaultSerif ^ serifs);
			} catch (Exception ex) {
				Logger.logExceptionWithDetails(ex, "creating RewriteTracker");
			}
		} catch (Exception e) {
			Logger.logExceptionDetails(e, "creating RewriteMethod");
			onErrorFinish();
		}
	}

	/**
	 * Sets up the layout.
	 */
	private void initLayout() {
		inputMethodManager = (InputMethodManager) baseContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		inputField = (EditText) findViewById(ViewIds.editText);
		Resources res = baseContext.getResources();
		Drawable back = res.getDrawable(DrawableRes.textfield_default_holo_dark);
		ViewUtils.setBackground(inputField,
				back);
		inputField.setTextColor(0xFFFFFFFF);

		rewriteText = (TextView) findViewById(ViewIds.rewriteText);
		rewriteText.setText(targetText);

		progressText = (TextView) findViewById(ViewIds.progressText);

		progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
		progressBar.setMax(targetLength);

		if (serifs) {
			inputField.setTypeface(Typeface.SERIF);
			rewriteText.setTypeface(Typeface.SERIF);
		}

		inputField.addTextChangedListener(this);
		// A click on the already focused field clears its focus and requests it again.
		inputField.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (v.hasFocus()) {
					v.clearFocus();
					v.requestFocus();
				}
			}
		});
	}

	/**
	 * Generates random text given characters to use and length.
	 * 
	 * @param chars
	 *            characters to use, showing which of {@link #charCounts} should
	 *            be used as pool
	 * @param length
	 *            requested length for text
	 * @return a random String
	 */
	private String generateRandomText(String chars, int length) {
		// Lowercase (gen[0]) is always enabled, and chNum is the total size of the enabled pools.
		// chars may hold at most three flags because charCounts has four entries.
		boolean gen[] = new boolean[chars.length() + 1];
		int chNum = 0;

		for (int i = 0; i < gen.length; i++) {
			if (i == 0 || chars.charAt(i - 1) == '1') {
				gen[i] = true;
				chNum += charCounts[i];
			}
		}

		String result = "";

		Random r = new Random(System.currentTimeMillis());
		int i = 0;
		for (i = 0; i < length; i++) {
			char ch = 0;
			// num is mapped by skipping whole pools. With chars "101", chNum is 26 + 26 + 15 = 67,
			// and num 60 skips lowercase (34 left) and uppercase (8 left) to give code point 33 +
			// 8 = 41.
			int num = r.nextInt(chNum);

			for (int j = 0; j < gen.length; j++) {
				if (gen[j]) {
					if (num < charCounts[j]) {
						ch = (char) (charStarts[j] + num);
						break;
					} else {
						num -= charCounts[j];
					}
				}
			}

			result += ch;
		}

		return result;
	}

	/**
	 * Loads random sentence from the given file.
	 * <p>
	 * If fails - logs the error and returns null.
	 * </p>
	 * 
	 * @param filename
	 *            full path filename
	 * @return a random sentence from the given file
	 */
	private String loadRandomSentence(String filename) {
		// Any failure, including a file with no usable lines (nextInt(0) throws), is logged and
		// returns null; a line longer than textLimit is cut to 150 characters.
		String result = null;

		try {
			Vector<String> sentences = loadSentences(new File(filename));
			result = sentences
					.elementAt(new Random().nextInt(sentences.size()));

			if (result.length() > textLimit)
				result = result.substring(0, textLimit);
		} catch (Exception e) {
			Logger.logStackTrace(e);
		}

		return result;
	}

	/**
	 * Performs input checking and reaction.
	 */
	private void checkInput() {
		String input = inputField.getText().toString();

		// For target "abc", input "ab" shows progress 2, "ax" shows the error text and "abc"
		// finishes the task.
		if (input.equals(targetText)) {
			onInputMatched();
		} else if (targetText.startsWith(input)) {
			showProgress(input.length());
		} else {
			showNoMatch();
		}
	}

	/**
	 * Finishes.
	 */
	private void onInputMatched() {
		onCancel();
	}

	/**
	 * Shows partially matched input.
	 */
	private void showProgress(int progress) {
		progressBar.setProgress(progress);

		progressText.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows no match message.
	 */
	private void showNoMatch() {
		progressText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Orientation is freed to the sensor only when portrait is off, and onDestroy locks it back to
	 * portrait under the same condition.
	 */
	public void onShown() {
		if (!portrait)
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		if (keyboard)
			showKeyboard();

		// Clearing first makes requestFocus take effect even when the field already holds focus.
		if (inputField.hasFocus())
			inputField.clearFocus();

		inputField.requestFocus();

		super.onShown();
	}

	public void onDestroy() {
		if (!portrait)
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		hideKeyboard();

		super.onDestroy();
	}

	public void onStart() {
		if (keyboard)
			showKeyboard();

		if (inputField.hasFocus())
			inputField.clearFocus();

		inputField.requestFocus();

		super.onStart();
	}

	public void onStop() {
		hideKeyboard();

		super.onStop();
	}

	/**
	 * Shows soft keyboard.
	 */
	private void showKeyboard() {
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * Hides keyboard.
	 */
	private void hideKeyboard() {
		inputMethodManager.hideSoftInputFromWindow(
				inputField.getWindowToken(), 0);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every edit calls onDismiss before the input is rechecked.
		onDismiss();

		checkInput();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// do nothing
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// do nothing
	}

	public static Vector<String> loadSentences(File file)
			throws Exception {
		// A missing file throws; the stream is closed in finally even when reading fails.
		if (!file.exists())
			throw new Exception("File " + file.getAbsolutePath()
					+ " doesn't exist");
		FileInputStream stream = new FileInputStream(file);
		try {
			return readLines(stream);
		} finally {
			stream.close();
		}
	}

	/**
	 * Reads UTF-8 lines, skipping lines that start with '#' (also right after a byte order mark)
	 * and dropping a leading byte order mark. Only trailing spaces are stripped, and lines left
	 * empty are discarded, so "hi  " becomes "hi" and "   " is dropped.
	 */
	public static Vector<String> readLines(InputStream stream)
			throws IOException {
		Vector<String> lines = new Vector<String>();

		BufferedReader in = new BufferedReader(new InputStreamReader(stream,
				Charset.forName("UTF-8")));

		String line;
		while ((line = in.readLine()) != null) {

			// Lines starting with '#' are skipped, also right after a byte order mark.
			if (line.startsWith("#") || line.startsWith("\ufeff#")) // comment line
				continue;

			if (line.startsWith("\ufeff")) { // byte order mark
				line = line.substring(1);
			}

			// Remove trailing spaces.
			int count = 0;
			for (int i = line.length() - 1; i >= 0; --i) {
				if (line.charAt(i) == ' ') {
					++count;
				} else {
					break;
				}
			}
			if (count > 0) {
				line = line.substring(0, line.length() - count);
			}

			if (line.length() > 0)
				lines.add(line);
		}
		return lines;
	}
}
