/*
 * Runs a matching quiz: one text of a pair is shown as the question and the user must tap its
 * partner among several candidate boxes. Pairs come from a user text file or a bundled raw
 * resource, falling back to a bundled default set. The constructor reads settings, loads and
 * indexes the pairs, builds the boxes and starts the first round. Each tap locks input, highlights
 * the correct box and posts the next round after one second, until maxTries correct answers end
 * the task through onCancel.
 */
package com.soldezo.alarmclock.lib.wums;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.ColorResourceIds;
import com.soldezo.alarmclock.lib.DimenResourceIds;
import com.soldezo.alarmclock.lib.LayoutIds;
import com.soldezo.alarmclock.lib.RawIds;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.ViewIds;
import com.velvatro.alarm.tracking.TaskPairsTracker;
import com.velvatro.common.LanguageManager;
import com.velvatro.permission.StoragePermission;
import com.velvatro.tracking.TrackingHub;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.FontLoader;
import com.velvatro.util.ViewUtils;
import com.velvatro.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

import lombok.SneakyThrows;

/**
 * Wake-up task view that also listens for the first global layout, so it can shrink the answer
 * text to fit the measured boxes.
 */
@SuppressLint("ViewConstructor")
public class PairsMethod extends WakeUpMethod implements OnGlobalLayoutListener{

	/**
	 * Sentinel returned by findSetIndex when no set matches; 0 is never a valid Android resource
	 * id.
	 */
	public static int unknownSetId = 0;

	/**
	 * Indexed in the same order as LanguageManager.SUPPORTED_LANGUAGES and as the named capital
	 * set ids in findSetIndex.
	 */
	public static int capitalsRawIds[] = { RawIds.capitals_de, RawIds.capitals,
			RawIds.capitals_es, RawIds.capitals_fr, RawIds.capitals_jp,
			RawIds.capitals_ko, RawIds.capitals_zh };

	private Random random;
	/**
	 * Three parallel columns per pair: the two matched texts and an optional group key, which is
	 * empty when the line has no third field.
	 */
	private Vector[] columns;
	LinearLayout choicesLayout;
	TextView questionView;
	ProgressBar progressBar;
	TextView pendingView;

	private int maxTries;
	private int choiceCount;
	/**
	 * 0 asks the first column, 1 the second, 2 picks one at random each round.
	 */
	private int side;

	private int solvedCount;

	private int pairCount;

	private int textSize;
	private int textColor;
	private int backgroundColor;

	private Typeface typeface;

	/**
	 * Permutation of pair indices; each round advances orderIndex and reshuffles after a full
	 * pass, so every pair is asked once per pass.
	 */
	private int[] order;
	private int orderIndex;

	private boolean inputLocked;
	/**
	 * Pair indices shown in the boxes, in the same order as choiceViews.
	 */
	private int[] choices;

	/**
	 * Maps each group key to the list of pair indices that carry it, so distractors can come from
	 * the same group.
	 */
	HashMap indexByText;

	TextView[] choiceViews;

	/**
	 * Set when building indexByText throws; distractors are then drawn from all pairs.
	 */
	private boolean indexFailed = false;

	// ---------- Constructor ----------

	public PairsMethod(Activity activity, WUMListener listener, Bundle args) {
		super("Par", activity, listener, args);

		try {
			String setValue = "0";
			String source;

			int difficulty = args.getInt("diff");

			boolean fromArgs = args.getBoolean("useArgs");
			String default_path = WUMConstants.capitalsPath(baseContext);

			// Preference keys get the difficulty appended, so each difficulty level keeps its own
			// settings.
			if (!fromArgs) { // from SharedPreferences
				maxTries = prefs.getInt(baseContext
						.getString(StringResources.pairsmethod_noquestions_key)
						+ difficulty, Integer
						.valueOf(baseContext
								.getString(StringResources.pairsmethod_noquestions_def)));
				choiceCount = prefs.getInt(baseContext
						.getString(StringResources.pairsmethod_noshown_key)
						+ difficulty, Integer
						.valueOf(baseContext
								.getString(StringResources.pairsmethod_noshown_def)));
				side = Integer.valueOf(prefs.getString(baseContext
						.getString(StringResources.pairsmethod_sides_key)
						+ difficulty, baseContext
						.getString(StringResources.pairsmethod_sides_def)));

				setValue = prefs.getString(baseContext
						.getString(StringResources.pairsmethod_set_key) + difficulty,
						setValue);
				source = prefs.getString(baseContext
						.getString(StringResources.pairsmethod_filepath_key)
						+ difficulty, default_path);

			} else {
				maxTries = args.getInt("tries");
				choiceCount = args.getInt("answers");
				side = args.getInt("side");
				setValue = args.getString("set");
				source = args.getString("path");
			}

			// The inflated layout takes weight 1 so it fills the space left in this view.
			View view = inflater.inflate(LayoutIds.pairs_method, null);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE,
					DeviceUtils.NO_VALUE);
			params.weight = 1;
			addView(view, params);

			typeface = FontLoader.getDefaultTypeface(baseContext);
			Resources res = baseContext.getResources();
			textSize = res.getDimensionPixelSize(DimenResourceIds.alarm_on_screen_pairs_size);
			textColor = res.getColor(ColorResourceIds.alarm_pairs_text);
			backgroundColor = res.getColor(ColorResourceIds.alarm_pairs_bg);

			choicesLayout = (LinearLayout) findViewById(ViewIds.pairsLayout);
			questionView = (TextView) findViewById(ViewIds.pairText);
			questionView.setTypeface(typeface);

			progressBar = (ProgressBar) findViewById(ViewIds.progressBar);

			random = new Random(System.currentTimeMillis());

			progressBar.setMax(maxTries);

			initPairs(setValue, source);

			buildChoiceViews();

			// orderIndex starts at pairCount, so this first round shuffles order and starts at
			// index 0.
			inputLocked = true;
			pendingView = null;
			nextRound();

			// Tracking
			try {
				// A set value of "0" is counted as no chosen set; the custom id marks a user file.
				boolean isSetChosen = setValue.equals("0") ? false : true;
				boolean isCustom = false;
				if (isSetChosen) {
					isCustom = setValue.equals(baseContext
							.getString(StringResources.pairsmethod_set_id_custom));
				}
				// Tracking failures are caught separately so they cannot stop the task from
				// starting.
				if (TrackingHub.isEnabled()) {
					helper = new TaskPairsTracker(startedFrom, difficulty,
							maxTries, choiceCount, isCustom, side, isSetChosen);
				}
			} catch (Exception e) {
				Logger.logExceptionWithDetails(e, "creating PairsTracker");
			}

		} catch (Exception e) {
			// Any failure while reading settings, loading or building the views ends the task
			// through onErrorFinish.
			Logger.logExceptionDetails(e, "creating PairsMethod");
			onErrorFinish();
		}

	}

	private void initPairs(String setId, String path) {

		// When the stored "version" preference is below 76, "0" is passed instead of the chosen
		// set id.
		loadPairs(prefs.getInt("version", 0) < 76 ? "0" : setId, path);

		initLayout();

		pairCount = columns[0].size();
		order = new int[pairCount];
		orderIndex = pairCount;
		solvedCount = 0;
		for (int i = 0; i < pairCount; i++) {
			order[i] = i;
		}

		// One slot per box; filled again by pickChoices each round.
		choices = new int[choiceCount];
	}

	private void loadPairs(String setId, String path) {

		try {
			boolean custom = setId.equals(baseContext
					.getString(StringResources.pairsmethod_set_id_custom));

			if (custom) {
				// Without storage permission a toast is shown and the throw falls through to the
				// default set below.
				if (!StoragePermission.isStorageGranted(baseContext)) {
					String warn = baseContext
							.getString(StringResources.task_error_no_storage_permission);
					DeviceUtils.showLongToast(baseContext, warn, 5);
					throw new Exception("No storage permission for pairs");
				}
				File dataFile = new File(path);
				columns = loadSetFile(baseContext, dataFile);
			} else {
				columns = loadSetByName(baseContext, setId);
			}

			// Needs at least choiceCount pairs, because pickChoices must find that many distinct
			// indices.
			if (columns[0].size() >= choiceCount) {

			} else {
				String warn = baseContext
						.getString(StringResources.pairs_task_error_notenoughpairs);
				DeviceUtils.showLongToast(baseContext, warn, 5);
				throw new Exception("Not enough pairs: " + columns[0].size()
						+ " < " + choiceCount);
			}
		} catch (Exception e) {
			Logger.logStackTrace(e);
			try {
				// Every failure above, including a missing file or an unknown set, falls back to
				// the default set; only when that also fails does the task end.
				columns = loadDefaultSet(baseContext);
			} catch (Exception e2) {
				Logger.log("Can't load from raw resource");
				onErrorFinish();
			}
		}
	}

	private void initLayout() {
		try {
			indexByText = new HashMap();
			int n = columns[0].size();
			for (int i = 0; i < n; i++) {
				String key = (String) columns[2].elementAt(i);
				if (indexByText.containsKey(key)) {
					((ArrayList) indexByText.get(key)).add(i);
				} else {
					ArrayList list = new ArrayList();
					list.add(i);
					indexByText.put(key, list);
				}
			}
		} catch (Exception e) {
			Logger.logStackTrace(e);
			indexByText = null;
			indexFailed = true;
		}

	}

	private void buildChoiceViews() {
		// Height 0 with weight 1 lets all boxes share the layout height equally.
		LinearLayout.LayoutParams choicesParams = new LinearLayout.LayoutParams(
				DeviceUtils.NO_VALUE, 0);
		choicesParams.weight = 1;
		int divider = baseContext.getResources().getDimensionPixelSize(
				DimenResourceIds.alarm_on_screen_pairs_div);

		choiceViews = new TextView[choiceCount];

		for (int i = 0; i < choiceCount; i++) {
			choiceViews[i] = new TextView(baseContext);
			choiceViews[i].setGravity(Gravity.CENTER);
			choiceViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			choiceViews[i].setTextColor(textColor);
			choiceViews[i].setBackgroundColor(backgroundColor);
			choiceViews[i].setTypeface(typeface);

			final int choiceIndex = i;
			choiceViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onChoiceClicked(choiceIndex);

				}
			});

			choicesLayout.addView(choiceViews[i], choicesParams);

			// Spacer views go only between boxes, so n boxes get n-1 dividers.
			if (i < choiceCount - 1) {
				View av = new View(baseContext);
				choicesLayout.addView(av, new LinearLayout.LayoutParams(
						DeviceUtils.NO_VALUE, divider));
			}
		}

		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	// Make sure text fits in the on-screen boxes
	@Override
	public void onGlobalLayout() {
		// Caps text at 75% of the first box height, e.g. a 100 px box limits text to 75 px; the
		// listener is removed afterwards so this runs once.
		int max = (int) (choiceViews[0].getHeight() * 0.75F);
		if (textSize > max) {
			textSize = max;
			for (int i = 0; i < choiceCount; i++) {
				choiceViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
		}
		ViewUtils.removeOnGlobalLayoutListener(this, this);
	}

	// ---------- Methods ----------

	private Handler handler = new Handler();
	private Runnable nextRoundTask = new Runnable() {
		@Override
		public void run() {
			nextRound();
		}
	};

	final void nextRound() {
		// Restores the box that was highlighted as correct in the previous round.
		if (pendingView != null)
			applyNormalStyle(pendingView);

		inputLocked = false;
		updateProgress();

		// which column to use as question and which as answers
		int questionCol = -1;
		switch (side) {
		case 0:
			questionCol = 0;
			break;
		case 1:
			questionCol = 1;
			break;
		case 2:
			questionCol = randomInt(2);
			break;
		}

		// The answer column is the other of the two texts: 0 gives 1, 1 gives 0.
		int answerCol = (questionCol + 1) % 2;
		// there are only 0 and 1

		orderIndex++;
		if (orderIndex >= pairCount) {
			DeviceUtils.shuffleArray(order);
			orderIndex = 0;
		}

		// Must run after orderIndex moves, since pickChoices reads the current pair from
		// order[orderIndex].
		pickChoices();

		questionView.setText((CharSequence) columns[questionCol]
				.elementAt(order[orderIndex]));

		showChoices(answerCol);
	}

	/**
	 * Puts the correct index in slot 0, fills the rest with distinct distractors, then shuffles so
	 * the correct box lands at a random position.
	 */
	private void pickChoices() {
		// The correct one
		int correct = order[orderIndex];
		choices[0] = correct;
		for (int i = 1; i < choiceCount; i++) {
			choices[i] = -1; // Not chosen
		}

		int n = 1; // choices[0] is already set
		String cap = (String) columns[2].elementAt(correct);
		int id;
		// -1 marks an empty slot; since picked ids are never negative, contains only rejects real
		// duplicates. The loop ends once choiceCount distinct indices are held.
		while (n != choiceCount) {
			id = pickDistractor(cap);
			if (!contains(choices, id)) {
				choices[n] = id;
				n++;
			}
		}

		DeviceUtils.shuffleArray(choices);
	}

	/**
	 * Draws from pairs sharing the correct pair's group key when that group holds at least
	 * choiceCount * 1.5 pairs (truncated); e.g. with 4 boxes a group needs 6 pairs, otherwise any
	 * pair may be drawn. The correct pair itself can be drawn and is then rejected by pickChoices.
	 */
	private int pickDistractor(String correct) {
		int id;
		try {
			if (indexFailed) {
				id = getRandomIdFromAllSets();
			} else {
				ArrayList same = (ArrayList) indexByText.get(correct);
				int n = same.size();
				if (n < (int) (choiceCount * 1.5F)) {
					id = getRandomIdFromAllSets();
				} else {
					id = ((Integer) same.get(randomInt(n))).intValue();
				}
			}
		} catch (Exception e) {
			Logger.logStackTrace(e);
			id = getRandomIdFromAllSets();
		}

		return id;
	}

	private int getRandomIdFromAllSets() {
		return randomInt(pairCount);
	}

	/**
	 * Also records which box holds the correct answer in pendingView, for highlighting after a
	 * tap.
	 */
	private void showChoices(int col) {
		int n;
		for (int i = 0; i < choiceViews.length; i++) {
			n = choices[i];
			choiceViews[i].setText((CharSequence) columns[col].elementAt(n));
			if (choices[i] == order[orderIndex]) {
				// mark as 'correct' answer
				pendingView = choiceViews[i];
			}
		}
	}

	// ---------- Utils ----------

	private boolean contains(int array[], int value) {
		for (int i : array) {
			if (i == value) {
				return true;
			}
		}
		return false;
	}

	private int randomInt(int max) {
		return random.nextInt(max);
	}

	// ---------- Events ----------

	final void onChoiceClicked(int choiceIndex) {

		// Ignores taps between an answer and the next round, so one round counts only one tap.
		if (inputLocked)
			return;

		inputLocked = true;

		// Every accepted tap is reported to the base class, right or wrong.
		notifyResult(1);

		if (choices[choiceIndex] == order[orderIndex]) {
			onCorrect();
		} else {
			onWrong();
		}
	}

	private void applyNormalStyle(TextView tv) {
		tv.setTextColor(textColor);
		tv.setBackgroundColor(backgroundColor);
	}

	/**
	 * Inverts the normal colours to mark the correct box.
	 */
	private void applySelectedStyle(TextView tv) {
		tv.setTextColor(backgroundColor);
		tv.setBackgroundColor(textColor);
	}

	private void scheduleNextRound() {
		applySelectedStyle(pendingView);

		// Removing any queued round first keeps at most one next-round task pending.
		handler.removeCallbacks(nextRoundTask);
		handler.postDelayed(nextRoundTask, 1000);
	}

	private void onCorrect() {
		solvedCount++;

		// Reaching maxTries correct answers ends the task; wrong answers never count towards it.
		if (solvedCount == maxTries) {
			onCancel();
		} else {
			scheduleNextRound();
		}
	}

	private void onWrong() {
		scheduleNextRound();
	}

	private void updateProgress() {
		// Called at the start of each round, so the bar shows answers solved before that round.
		progressBar.setProgress(solvedCount);
	}

	// ---------- Load data sets ----------

	/**
	 * A text file is read.
	 */
	@SneakyThrows
	public static Vector[] loadSetFile(final Context context, final File setFile) {
		// @SneakyThrows lets the checked exceptions from opening or parsing escape without a
		// throws clause.
		if (setFile.exists()) {
			return parsePairs(context, new FileInputStream(setFile));
		} else {
			throw new Exception("File " + setFile.getAbsolutePath()
					+ " doesn't exist");
		}
	}

	public static Vector[] loadDefaultSet(final Context context) {
		return loadSetByName(context, context
				.getString(StringResources.pairsmethod_set_id_capital_apps_lang));
	}

	/**
	 * Throws for any value findSetIndex does not recognise.
	 */
	@SneakyThrows
	public static Vector[] loadSetByName(final Context context,
			final String setValue) {
		final int setRawId = findSetIndex(context, setValue);
		if (setRawId == PairsMethod.unknownSetId) {
			throw new Exception("unknown setValue of Pairs Set: " + setValue);
		} else {
			return loadRawSet(context, setRawId);
		}
	}

	public static int findSetIndex(final Context context, final String setValue) {
		if (setValue.equals(context
				.getString(StringResources.pairsmethod_set_id_binary))) {
			return RawIds.binary;

		} else if (setValue
				.equals(context
						.getString(StringResources.pairsmethod_set_id_capital_apps_lang))) {
			// The current app language is matched against SUPPORTED_LANGUAGES, and its position
			// selects the entry in capitalsRawIds; an unsupported language gives unknownSetId.
			final String lang = LanguageManager.getLanguage();
			int foundLang = 0;
			boolean supported = false;
			for (; foundLang < LanguageManager.SUPPORTED_LANGUAGES.length; foundLang++) {
				if (lang.equals(LanguageManager.SUPPORTED_LANGUAGES[foundLang])) {
					supported = true;
					break;
				}
			}
			return supported ? capitalsRawIds[foundLang]
					: PairsMethod.unknownSetId;

		} else {
			final int capitalSetIds[] = {
					StringResources.pairsmethod_set_id_capital_german,
					StringResources.pairsmethod_set_id_capital_english,
					StringResources.pairsmethod_set_id_capital_spanish,
					StringResources.pairsmethod_set_id_capital_french,
					StringResources.pairsmethod_set_id_capital_japanese,
					StringResources.pairsmethod_set_id_capital_korean,
					StringResources.pairsmethod_set_id_capital_chinese };
			int i = 0;
			boolean found = false;
			for (; i < capitalSetIds.length; i++) {
				if (setValue.equals(context.getString(capitalSetIds[i]))) {
					found = true;
					break;
				}
			}

			return found ? capitalsRawIds[i] : PairsMethod.unknownSetId;
		}
	}

	/**
	 * A raw resource text file is read.
	 */
	public static Vector[] loadRawSet(Context context, int setId) {
		return parsePairs(context, context.getResources().openRawResource(setId));
	}

	@SneakyThrows
	public static Vector[] parsePairs(final Context context,
			final InputStream in) {
		// Columns 0 and 1 take the first two fields, column 2 the third or an empty string.
		final Vector[] columns = { new Vector(), new Vector(), new Vector() };
		String splitBy = null;

		final BufferedReader reader = new BufferedReader(new InputStreamReader(
				in, Charset.forName("UTF-8")));
		try {

		String line;
		int lineId = 0;

		while ((line = reader.readLine()) != null) {
			// Counts comment lines too, so error messages report the line number in the file.
			lineId++;

			// Lines starting with '#' are skipped, also on a first line that begins with a UTF-8
			// byte-order mark.
			if (line.startsWith("#") || line.startsWith("\ufeff#")) {

			} else {
				// The separator is fixed by the first data line: a comma wins over a semicolon,
				// and every later line is split by that same separator.
				if (splitBy == null) {
					if (line.contains(",")) {
						splitBy = ",";
					} else if (line.contains(";")) {
						splitBy = ";";
					} else {
						String err = context.getString(StringResources.error_pairs_at)
								.replace("$1", Integer.toString(lineId))
								.replace("$2", line)
								+ "\n"
								+ context.getString(StringResources.error_pairs_separator);
						throw new Exception(err);
					}
				}
				// Fields past the third are ignored; e.g. "Paris,France,Europe" gives Paris,
				// France and group Europe, while "Rome;Italy" gives an empty group. A blank line
				// gives fewer than two fields and fails.
				final String fields[] = line.split(splitBy);
				if (fields.length < 2) {
					String err = context.getString(StringResources.error_pairs_at)
							.replace("$1", Integer.toString(lineId))
							.replace("$2", line)
							+ "\n"
							+ context
									.getString(StringResources.error_pairs_not_enough_texts);
					throw new Exception(err);

				} else {
					columns[0].add(fields[0]);
					columns[1].add(fields[1]);
					final String ref = (fields.length >= 3) ? fields[2] : "";
					columns[2].add(ref);
				}
			}
		}
		return columns;
		} finally {
			// Closes the reader, and with it the given stream, whether parsing ends or throws.
			reader.close();
		}
	}
}
