/*
 * Runs a pair-matching wake-up task. A grid of blue tiles, sized by a difficulty index, hides
 * pairs of colors, and the user uncovers two tiles at a time until every pair is found. The
 * constructor reads the difficulty and the show-numbers preference, builds the tiles and their
 * shuffled pair ids in initTiles, and lays them out in rows in initLayout; onGlobalLayout then
 * squares them once sizes are known. Each click goes through onTileClicked, a three-state machine
 * that selects, deselects or matches tiles. Matched pairs are disabled and hidden half a second
 * later, and the last pair triggers onCancel.
 */
package com.soldezo.alarmclock.lib.wums;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;

import com.soldezo.alarmclock.lib.DimenResourceIds;
import com.soldezo.alarmclock.lib.DrawableRes;
import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.tracking.TrackingHub;
import com.velvatro.alarm.tracking.TaskMemoryTracker;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.ViewUtils;
import com.velvatro.logger.Logger;

/**
 * The Memory Game Method - in which a matching game is used
 */
@SuppressLint("ViewConstructor")
public class MemoryMethod extends WakeUpMethod implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Together with rowsByDifficulty and indexed by difficulty 0 to 3, this gives grids of 3x4,
     * 4x4, 4x5 and 5x6, which is 12, 16, 20 and 30 tiles, or 6, 8, 10 and 15 pairs; each count is
     * even, so every tile has a partner.
     */
    private static int[] columnsByDifficulty = new int[] {3, 4, 4, 5};
    private static int[] rowsByDifficulty = new int[] {4, 4, 5, 6};
    private Handler handler = new Handler();

    private LinearLayout[] rowLayouts;

    /**
     * Indexed by pair id, not by tile index; an entry is set when that pair is found.
     */
    private boolean[] matched;
    /**
     * Color for each pair id, taken from the palette in initTiles.
     */
    private int[] tileColors;
    /**
     * Pair id of each tile, from 0 to pairs minus one; exactly two tiles share each id.
     */
    private int[] tileValues;
    Button[] tiles;
    private int columns;
    private int rows;
    /**
     * Counts down from rows*columns/2, and reaching zero ends the task.
     */
    private int pairsRemaining;
    private boolean showNumbers;
    private int difficulty;
    private Situation state;
    /**
     * Tile indexes that are valid only while state is ONE_SELECTED (first) or TWO_SELECTED (both).
     */
    private int firstSelected;
    private int secondSelected;
    private final int hideDelayMs = 500;
    private String matchedText = "X";
    private View leftSpacer;
    private View rightSpacer;

    public MemoryMethod(Activity context, WUMListener listener, Bundle parameters) {
        super("Mem", context, listener, parameters);

        try {
            // A difficulty outside 0 to 3 throws in the array lookups below and lands in the catch
            // block, as does a default string that is not an integer.
            difficulty = parameters.getInt("diff");
            // The default comes from a string resource, where nonzero means numbers on; it is kept
            // apart from the stored preference so the tracker can tell whether the user changed
            // it.
            boolean defaultShowNumbers = Integer.valueOf(baseContext.getString(StringResources.memmethod_numberson_def)) != 0;
            showNumbers = prefs.getBoolean(
                    baseContext.getString(StringResources.memmethod_numberson_key), defaultShowNumbers);
            columns = columnsByDifficulty[difficulty];
            rows = rowsByDifficulty[difficulty];
            pairsRemaining = (rows * columns) / 2;
            // initTiles must run before initLayout, which places the Buttons that initTiles
            // creates.
            initTiles();
            state = Situation.NONE_SELECTED;

            initLayout();

            if(TrackingHub.isEnabled())
                helper = new TaskMemoryTracker(startedFrom, difficulty, defaultShowNumbers ^ showNumbers);
        } catch (Exception e) {
            Logger.logExceptionDetails(e, "creating MemoryMethod");
            onErrorFinish();
        }
    }

    /**
     * Sets the Layout view of the method.
     *
     * On Widgets re-sizes when the layout is initialized so that the
     * tiles will be squares.
     */
    private void initLayout() {
        rowLayouts = new LinearLayout[rows];

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE);
        // Every row and every tile get a weight of 1, so they split the space evenly until
        // onGlobalLayout replaces these params with fixed sizes.
        rowParams.weight = 1;
        LinearLayout.LayoutParams layoutParms = new LinearLayout.LayoutParams(
                DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE);
        layoutParms.weight = 1;
        layoutParms.setMargins(2, 2, 2, 2); //TODO make better

        leftSpacer = new View(baseContext); // will have weight for constraining size
        rightSpacer = new View(baseContext);

        // The spacers start at 1 by 1 pixel with no weight; they only take up leftover space after
        // onGlobalLayout gives them weight.
        this.addView(leftSpacer, new LinearLayout.LayoutParams(1, 1));
        // Tiles are placed row-major at index Row*columns+Col, so with 4 columns tile 6 sits in
        // row 1, column 2.
        for (int Row = 0; Row < rows; Row++) {
            rowLayouts[Row] = new LinearLayout(baseContext);
            rowLayouts[Row].setLayoutParams(rowParams);
            for (int Col = 0; Col < columns; Col++) {
                Button tileButton = tiles[(Row * columns) + Col];
                tileButton.setLayoutParams(layoutParms);
                tileButton.setTextColor(Color.WHITE);
                tileButton.setShadowLayer(4, 0, 0, Color.BLACK);
                tileButton.setBackgroundResource(DrawableRes.blue_tile);
                rowLayouts[Row].addView(tileButton);
            }
            this.addView(rowLayouts[Row]);
        }
        this.addView(rightSpacer, new LinearLayout.LayoutParams(1, 1));

        // Sizes are unknown until the first layout pass, so squaring the tiles is deferred to
        // onGlobalLayout.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onGlobalLayout() {
        // Measures only the first tile, which works because every tile gets identical params.
        int width = tiles[0].getWidth();
        int height = tiles[0].getHeight();

        if (width != height) {
            // The side becomes the smaller dimension, and each tile is that side minus a margin on
            // each edge, so tile plus margins fill it exactly. For example, 120 by 90 with a 4
            // pixel margin gives 82 by 82 tiles and, with 4 columns, rows 360 wide and 90 high.
            width = height = Math.min(width, height);

            int margin = baseContext.getResources().getDimensionPixelSize(
                    DimenResourceIds.alarm_on_screen_tiles_marg);

            LinearLayout.LayoutParams tileParms = new LinearLayout.LayoutParams(
                    width - (margin * 2), height - (margin * 2));
            tileParms.setMargins(margin, margin, margin, margin);

            for (int i = 0; i < tiles.length; i++) {
                tiles[i].setLayoutParams(tileParms);
            }

            int rowWidth = columns * width;

            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(rowWidth, height);

            for (int i = 0; i < rowLayouts.length; i++) {
                rowLayouts[i].setLayoutParams(rowParams);
            }
        }

        // apply weights to sides to force width of tiles to height of buttons
        LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(
                1, DeviceUtils.NO_VALUE, 1);

        // Both spacers get equal weight, so whatever space the fixed-size rows leave is split
        // evenly between the two sides, centering the grid.
        leftSpacer.setLayoutParams(spaceParams);
        rightSpacer.setLayoutParams(spaceParams);

        // Passed to ViewUtils for removal so that the resize, which itself requests another
        // layout, runs only once.
        ViewUtils.removeOnGlobalLayoutListener(this, this);
    }

    /**
     * Init the tiles and color them.
     */
    private void initTiles() {
        // Fifteen colors, enough for the 15 pairs of the hardest grid; lower difficulties copy
        // only a prefix of this palette.
        int[] palette = new int[] { Color.RED, 0xFF228B22, Color.BLUE, Color.YELLOW, Color.MAGENTA,
                0xFF800000, Color.CYAN, 0xFFFF9900, 0xFF4B0082, 0xFF7CFC00, 0xFF3CB371, 0xFF8B4513,
                0xFFFF4500, 0xFFFEBFE5, 0xFFFFFACD };

        tileColors = new int[(rows * columns) / 2];
        for (int i = 0; i < tileColors.length; i++) {
            tileColors[i] = palette[i];
        }

        // Shuffling maps each pair id to a random color from that prefix.
        DeviceUtils.shuffleArray(tileColors);
        DeviceUtils.shuffleArray(tileColors);

        tiles = new Button[rows * columns];
        tileValues = new int[rows * columns];
        matched = new boolean[(rows * columns) / 2];
        final int[] order = new int[rows * columns];
        for (int i = 0; i < order.length; i++) {
            // Integer division gives each pair id to two consecutive slots, so 12 tiles get
            // 0,0,1,1,...,5,5; the shuffle then scatters the pairs over the grid.
            order[i] = i / 2;
        }
        DeviceUtils.shuffleArray(order);

        // Difficulties 2 and 3 have more rows and columns, so they use the smaller text dimension.
        int textSize = (difficulty >= 2) ?
                baseContext.getResources().getDimensionPixelSize(
                        DimenResourceIds.alarm_on_screen_tiles_text_small)
                :
                baseContext.getResources().getDimensionPixelSize(
                        DimenResourceIds.alarm_on_screen_tiles_text);

        for (int i = 0; i < rows * columns; i++) {
            tiles[i] = new Button(baseContext);
            tiles[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tiles[i].setTextColor(Color.BLACK);
            tileValues[i] = order[i];
            // Copied into a final local so each listener captures its own tile index rather than
            // the loop variable.
            final int index = i;
            tiles[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MemoryMethod.this.onTileClicked(index);
                }
            });
        }
    }

    /**
     * When a tile is clicked.
     *
     * @param index
     *            the tile-tag pressed
     */
    private void onTileClicked(int index) {
        // onDismiss runs on every click, before the game logic.
        onDismiss();
        switch (state) {
        case NONE_SELECTED:
            selectTile(index);
            firstSelected = index;
            state = Situation.ONE_SELECTED;
            break;
        // Clicking the first tile again undoes the selection, a tile with the same pair id
        // completes a match, and any other tile is shown as a mismatch.
        case ONE_SELECTED:
            if (index == firstSelected) {
                deselectTile(index);
                state = Situation.NONE_SELECTED;
            } else if (tileValues[index] == tileValues[firstSelected]) {
                selectTile(index);
                matchTiles(index, firstSelected);
                state = Situation.NONE_SELECTED;
            } else {
                selectTile(index);
                secondSelected = index;
                state = Situation.TWO_SELECTED;
            }
            break;
        // A mismatched pair stays shown until the next click, which hides both tiles and starts a
        // new selection with the clicked tile, even when that tile is one of the two just hidden.
        case TWO_SELECTED:
            deselectTile(firstSelected);
            deselectTile(secondSelected);
            selectTile(index);
            firstSelected = index;
            state = Situation.ONE_SELECTED;
            break;
        }
    }

    /**
     * Deselect the tile represented by the index.
     *
     * @param index
     *            the tile to deselect
     */
    private void deselectTile(int index) {
        // Clearing the filter restores the plain tile background, which hides the pair color.
        tiles[index].getBackground().setColorFilter(null);
        if (showNumbers) {
            tiles[index].setText("");
        } else {
            // Without numbers only the background changed, so the view is invalidated to redraw
            // it.
            tiles[index].invalidate();
        }
    }

    /**
     * Select the tile represented by the index.
     *
     * @param index
     *            the tile to select
     */
    private void selectTile(int index) {
        // SRC_IN tints the tile background with its pair color while keeping the drawable's shape.
        tiles[index].getBackground().setColorFilter(tileColors[tileValues[index]],
                PorterDuff.Mode.SRC_IN);
        if (showNumbers) {
            // Numbers are shown one-based, so pair id 0 reads 1.
            tiles[index].setText("" + (tileValues[index] + 1));
        } else {
            tiles[index].invalidate();
        }
    }

    /**
     * Match the two tiles.
     *
     * @param tile1
     *            the first tile
     * @param tile2
     *            the second tile
     */
    private void matchTiles(int tile1, int tile2) {
        // Both tiles keep their pair color and read X, and disabling them keeps further clicks
        // from reaching onTileClicked.
        tiles[tile1].setText(matchedText);
        tiles[tile1].setEnabled(false);
        tiles[tile2].setText(matchedText);
        tiles[tile2].setEnabled(false);
        // Hiding is delayed by hideDelayMs, so the completed pair stays visible for half a second.
        hideTilesLater(tile1, tile2);

        matched[tileValues[tile1]] = true;
        pairsRemaining--;
        if (pairsRemaining == 0) {
            // Finding the last pair completes the task through onCancel.
            onCancel();
        }
    }

    /**
     * Hides the tiles (turn to invisible) after X seconds. X is a constant
     * which currently equals to 0.5 seconds.
     *
     * @param tile1
     *            the first tile
     * @param tile2
     *            the second tile
     */
    private void hideTilesLater(final int tile1, final int tile2) {
        // The Handler was created without a Looper argument, so this runs on the Looper of the
        // thread that constructed the view.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The null checks skip the hiding if the tiles are gone by the time the delay
                // ends.
                if (tiles != null && tiles[tile1] != null && tiles[tile2] != null) {
                    tiles[tile1].setVisibility(View.INVISIBLE);
                    tiles[tile2].setVisibility(View.INVISIBLE);
                }
            }
        }, hideDelayMs);
    }

    /**
     * The situations the game can be for a given point in time.
     */
    enum Situation {
        /**
         * ONE_SELECTED means firstSelected holds a shown tile; TWO_SELECTED means firstSelected
         * and secondSelected hold a shown, mismatched pair.
         */
        NONE_SELECTED, ONE_SELECTED, TWO_SELECTED
    }
}
