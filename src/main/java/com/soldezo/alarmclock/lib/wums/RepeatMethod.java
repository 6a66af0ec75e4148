/*
 * Runs a memory task: it builds a grid of tile buttons, picks a random sequence of tile indexes,
 * plays that sequence back by animating one tile at a time, and then the user must click the tiles
 * in the same order. The constructor builds the layout, creates the sequence and binds listeners
 * before showing a start dialog whose button starts playback. Playback runs as a self-reposting
 * runnable on a Handler and advances mCurrRepetition. Clicks advance mLastClick, and the progress
 * bar counts correct clicks. A wrong click resets both the click position and the progress, and a
 * full correct run calls onCancel.
 */
package com.soldezo.alarmclock.lib.wums;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.soldezo.alarmclock.lib.AnimationIds;
import com.soldezo.alarmclock.lib.DimenResourceIds;
import com.soldezo.alarmclock.lib.DrawableRes;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.StyleIds;
import com.velvatro.alarm.tracking.TaskRepeatTracker;
import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.dialog.CheckListener;
import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackingHub;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.ViewUtils;
import com.velvatro.views.TextButton;

/**
 * Wake up method where user has to repeat a displayed pattern.
 * 
 */
@SuppressLint("ViewConstructor")
public class RepeatMethod extends WakeUpMethod implements ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * The ordinal indexes rowCounts and columnCounts, so SMALL is 4 rows by 3 columns, MEDIUM is 4
	 * by 4 and BIG is 5 by 4.
	 */
	public enum Size {
		SMALL, MEDIUM, BIG
	}

	/**
	 * Parallel to columnCounts by Size ordinal; for example, BIG gives 5 rows times 4 columns,
	 * which is 20 tiles.
	 */
	private static int[] rowCounts = new int[] { 4, 4, 5 };
	private static int[] columnCounts = new int[] { 3, 4, 4 };

	/** Amount of required repeats. */
	int mRepeats;
	/** Order of repeated buttons. */
	int[] mRepeatOrder;
	/** Current index in {@link #mRepeatOrder}. */
	int mCurrRepetition;

	/** Buttons. */
	Button[] mTiles;
	/** Animation used when playing back the sequence. */
	Animation mAnim;

	/** Position of the last click in {@link #mRepeatOrder}. */
	private int mLastClick;

	private TextButton mRepeat;
	private ProgressBar mProgressBar;

	private Size mSize;
	private int mRows, mColumns;

	private LinearLayout[] mLLs;
	private View mLeftView, mRightView;

	private Handler mHandler = new Handler();

	/**
	 * Each run animates the next tile of mRepeatOrder and reposts itself 900 ms later; once
	 * mCurrRepetition reaches mRepeats it resets the click position and re-enables the tiles. With
	 * three repeats and the first post at 500 ms, tiles animate at 500, 1400 and 2300 ms, and
	 * input reopens at 3200 ms.
	 */
	private Runnable mRepeatRunnable = new Runnable() {
		public void run() {
			if (mCurrRepetition == mRepeats) {
				resetClicks();
				onPlaybackFinished();
			} else {
				int index = mRepeatOrder[mCurrRepetition];
				mCurrRepetition++;
				mTiles[index].startAnimation(mAnim);
				// onDismiss is called on each playback step, as it is on each tile click.
				onDismiss();
				postStep(900L);
			}
		}
	};

	public RepeatMethod(Activity activity, WUMListener helper,
			CheckListener focusListener, Bundle extras) {
		super("Rep", activity, helper, focusListener, extras);

		try {
			int difficulty = extras.getInt("diff");

			int size;

			// Without useArgs, the size and repeat count come from preferences whose keys are the
			// base key followed by the difficulty number; otherwise they come from the "size"
			// string extra and the "repeats" int extra.
			if (!extras.getBoolean("useArgs")) {
				size = Integer
						.valueOf(prefs.getString(baseContext
								.getString(StringResources.repeatmethod_size_key)
								+ difficulty,
								baseContext
										.getString(StringResources.repeatmethod_size_def)));

				mRepeats = prefs
						.getInt(baseContext
								.getString(StringResources.repeatmethod_norep_key)
								+ difficulty,
								Integer.valueOf(baseContext
										.getString(StringResources.repeatmethod_norep_def)));
			} else {
				size = Integer.valueOf(extras.getString("size"));
				mRepeats = extras.getInt("repeats");
			}

			// size must be 0, 1 or 2; any other value throws here, and the catch below ends the
			// task through onErrorFinish.
			mSize = Size.values()[size];
			mAnim = AnimationUtils.loadAnimation(baseContext,
					AnimationIds.resize);

			mColumns = columnCounts[mSize.ordinal()];
			mRows = rowCounts[mSize.ordinal()];

			// Order matters: buildLayout creates mTiles and mRepeat, which getRepeatOrder and
			// bindClickListeners use, and it sets the progress maximum from mRepeats, which is
			// already read above.
			buildLayout();
			getRepeatOrder();
			bindClickListeners();
			showStartDialog();

			// When tracking is enabled, helper is replaced by a tracker that receives the
			// difficulty, repeat count and size.
			if (TrackingHub.isEnabled())
				this.helper = new TaskRepeatTracker(
						startedFrom,
						difficulty, mRepeats, size);

		} catch (Exception e) {
			Logger.logExceptionDetails(e, "creating RepeatMethod");
			onErrorFinish();
		}
	}

	/**
	 * Builds the layout.
	 */
	private void buildLayout() {
		// Tiles are stored row by row, so the tile at row i, column j sits at index i * mColumns +
		// j.
		mTiles = new Button[mRows * mColumns];
		mLLs = new LinearLayout[mRows];

		// Every row and every tile shares these weight-1 params so they split space equally until
		// onGlobalLayout makes the tiles square.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				DeviceUtils.NO_VALUE,
				DeviceUtils.NO_VALUE);
		lp.weight = 1;
		lp.gravity = Gravity.CENTER;

		// The 1x1 spacers bracket the rows; onGlobalLayout later gives both weight 1 so leftover
		// space is split between them.
		mLeftView = new View(baseContext);
		mRightView = new View(baseContext);
		addView(mLeftView, new LinearLayout.LayoutParams(1, 1));

		// Add rows.
		for (int i = 0; i < mRows; i++) {
			mLLs[i] = new LinearLayout(baseContext);
			mLLs[i].setLayoutParams(lp);
			mLLs[i].setGravity(Gravity.CENTER);

			// Add tiles.
			for (int j = 0; j < mColumns; j++) {
				Button curr = new Button(baseContext);
				mTiles[i * mColumns + j] = curr;
				curr.setLayoutParams(lp);
				curr.setBackgroundResource(DrawableRes.blue_tile);

				mLLs[i].addView(curr);
			}

			addView(mLLs[i]);
		}

		addView(mRightView, new LinearLayout.LayoutParams(1, 1));

		mProgressBar = new ProgressBar(baseContext, null,
				StyleIds.ProgressBarAppThemeBase);
		mProgressBar
				.setProgressDrawable(getResources()
						.getDrawable(
								com.soldezo.alarmclock.lib.DrawableRes.appthemebase_progress_horizontal_holo_dark));

		// The maximum equals the sequence length, and progress counts correct clicks in a row.
		mProgressBar.setMax(mRepeats);

		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
				DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
		progressParams.setMargins(10, 10, 10, 5);

		addView(mProgressBar, progressParams);

		mRepeat = new TextButton(baseContext);
		mRepeat.setText(StringResources.repeat_task_repeat_button);
		mRepeat.setGravity(Gravity.CENTER);
		mRepeat.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				baseContext.getResources().getDimensionPixelSize(
						DimenResourceIds.alarm_on_screen_repeat_size));

		LinearLayout.LayoutParams repeatParams = new LinearLayout.LayoutParams(
				DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
		repeatParams.setMargins(5, 10, 5, 10);

		addView(mRepeat, repeatParams);

		// Tile sizes are only known after layout, so squaring happens in onGlobalLayout.
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	/**
	 * Once buttons are rendered, get there width and height, and reflect that
	 * in layout params.
	 */
	public void onGlobalLayout() {

		// The first tile stands for all tiles because they share the same params.
		int width = mTiles[0].getWidth();
		int height = mTiles[0].getHeight();

		// Each tile becomes a square whose side is the smaller dimension, minus a margin on each
		// side. For a 200x150 tile with a 5 px margin, each button becomes 140x140 with 5 px
		// margins, and each row of 4 columns becomes 600x150.
		if (width != height) {
			height = (width > height) ? height : width;

			int tileMargin = baseContext.getResources().getDimensionPixelSize(
					DimenResourceIds.alarm_on_screen_tiles_marg);

			LinearLayout.LayoutParams content = new LinearLayout.LayoutParams(height - tileMargin * 2,
					height - tileMargin * 2);
			content.setMargins(tileMargin, tileMargin, tileMargin, tileMargin);

			for (int i = 0; i < mTiles.length; i++) {
				mTiles[i].setLayoutParams(content);
			}

			width = mColumns * height;

			for (int i = 0; i < mLLs.length; i++) {
				mLLs[i].setLayoutParams(new LinearLayout.LayoutParams(width, height));
			}
		}

		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(1, DeviceUtils.NO_VALUE, 1);
		mLeftView.setLayoutParams(ll);
		mRightView.setLayoutParams(ll);

		// Removed after the first pass so the resize runs once.
		ViewUtils.removeOnGlobalLayoutListener(this, this);
	}

	/**
	 * Creates required order of repeated buttons.
	 */
	private void getRepeatOrder() {
		// Total amount of tiles.
		int length = mTiles.length;
		// The sequence is built by concatenating shuffled permutations of all tile indexes, so no
		// tile repeats within one block of mTiles.length entries. With 12 tiles and 15 repeats, a
		// full permutation is followed by the first 3 entries of another.
		mRepeatOrder = new int[mRepeats];

		int i = 0, j = 0;
		// While we didn't reach full length of repeated buttons.
		while (i < mRepeats) {
			int order[] = new int[length];

			// Populate array with indexes of buttons.
			for (j = 0; j < order.length; j++)
				order[j] = j;

			// Shuffle the array.
			DeviceUtils.shuffleArray(order);

			// Populate the repeat order array.
			for (j = 0; j < order.length && i < mRepeats; j++, i++)
				mRepeatOrder[i] = order[j];
		}
	}

	/**
	 * Shows start dialog, which if confirmed should start repeating sequence.
	 */
	private void showStartDialog() {
		// "$1" in the dialog text is replaced by the repeat count, and confirming the dialog
		// starts playback.
		ButtonDialog dialog = DialogFactory.showTextDialogWithCallback(
				activity,
				baseContext.getString(
						StringResources.repeat_task_start_dialog_text).replace(
						"$1", String.valueOf(mRepeats)),
				new ButtonClickListener() {
					public void onButtonClick(ButtonDialog dialog, int which) {
						startPlayback();
					}
				});

		if (options != null)
			dialog.setFocusListener(options);

		dialog.show();
	}

	/**
	 * Performs all actions needed to start playback.
	 */
	final void startPlayback() {
		// Tiles stay unclickable while the sequence plays. postStep drops any pending step, so
		// pressing repeat mid-playback restarts from the first tile.
		disableTiles();
		mCurrRepetition = 0;

		postStep(500L);
	}

	/**
	 * Resets progress, reenables tiles, and enables repeat button.
	 */
	final void onPlaybackFinished() {
		mRepeat.setEnabled(true);
		mProgressBar.setProgress(0);

		enableTiles();
	}

	private void bindClickListeners() {
		// setup tiles' listeners
		for (int i = 0; i < mTiles.length; i++) {
			final int pos = i;
			mTiles[i].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					onTileClicked(pos);
				}
			});
		}

		// setup repeat button's listener
		mRepeat.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startPlayback();

				// Each press of the repeat button is recorded on the tracker when helper is set.
				if (helper != null)
					((TaskRepeatTracker) helper).recordRepeat();
			}
		});
	}

	/**
	 * Resets last click position to initial.
	 */
	final void resetClicks() {
		// -1 makes the next click's increment point at index 0.
		mLastClick = -1;
	}

	/**
	 * Increments process bar, if finished singaling when appropriate, or flags
	 * wrong input when wrong button clicked.
	 * 
	 * @param index
	 *            index of button that was clicked
	 */
	private void onTileClicked(int index) {
		onDismiss();

		// mLastClick now holds the position in mRepeatOrder that this click must match.
		mLastClick++;

		// An index past the end is logged and clamped to the last entry so the lookup below stays
		// in bounds.
		if (mLastClick >= mRepeatOrder.length) {
			Logger.logException(new Exception("buttonClicked: mLastClick=" + mLastClick
					+ " repeatsSize=" + mRepeatOrder.length));
			mLastClick = mRepeatOrder.length - 1;
		}

		int correct = mRepeatOrder[mLastClick];

		// With three repeats, correct clicks at positions 0 and 1 raise progress to 2, and a
		// correct click at position 2 (2 + 1 == 3) calls onCancel. A wrong click at any point
		// restarts from position 0 and animates the expected tile as a hint.
		if (index != correct) {
			resetClicks();
			mProgressBar.setProgress(0);

			Toast.makeText(baseContext,
					baseContext.getString(StringResources.repeat_task_wrong_text),
					Toast.LENGTH_SHORT).show();

			mTiles[correct].startAnimation(AnimationUtils.loadAnimation(
					baseContext, AnimationIds.resize));
		} else if (mLastClick + 1 == mRepeats) {
			onCancel();
		} else {
			mProgressBar.incrementProgressBy(1);

			mTiles[correct].startAnimation(AnimationUtils.loadAnimation(
					baseContext, AnimationIds.resize));
		}
	}

	/**
	 * Disables all repeat tiles.
	 */
	private void disableTiles() {
		for (int i = 0; i < mTiles.length; i++)
			mTiles[i].setClickable(false);
	}

	/**
	 * Enables all repeat tiles.
	 */
	private void enableTiles() {
		for (int i = 0; i < mTiles.length; i++)
			mTiles[i].setClickable(true);
	}

	/**
	 * The pending playback step is removed first so the runnable cannot touch the tiles after
	 * finishing.
	 */
	public void finishWakeUp() {
		mHandler.removeCallbacks(mRepeatRunnable);
		super.finishWakeUp();
	}

	/**
	 * Removing before posting keeps at most one step queued at a time.
	 */
	private synchronized void postStep(long delay) {
		mHandler.removeCallbacks(mRepeatRunnable);
		mHandler.postDelayed(mRepeatRunnable, delay);
	}
}
