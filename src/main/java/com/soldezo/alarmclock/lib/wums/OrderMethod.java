/*
 * Runs a number-ordering wake-up task. A square grid, from 3x3 up to 6x6 by difficulty, shows the
 * numbers 1 to n in shuffled order, and the user swaps neighboring tiles until they read 1 to n
 * row by row. The constructor loads colors, builds the shuffled tiles in initTiles and places them
 * in rows in initLayout, and onGlobalLayout squares them once measured. Clicks go through
 * onTileClicked, which keeps one selected tile and swaps it with an adjacent one. tileNumbers
 * mirrors the button texts, and checkSolved tests it after each swap, calling onCancel once the
 * numbers are in order.
 */
package com.soldezo.alarmclock.lib.wums;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;

import com.soldezo.alarmclock.lib.ColorResourceIds;
import com.soldezo.alarmclock.lib.DimenResourceIds;
import com.soldezo.alarmclock.lib.DrawableRes;
import com.velvatro.tracking.TrackingHub;
import com.velvatro.alarm.tracking.TaskOrderTracker;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.ViewUtils;
import com.velvatro.logger.Logger;

/**
 * The Order game method
 */
@SuppressLint("ViewConstructor")
public class OrderMethod extends WakeUpMethod implements ViewTreeObserver.OnGlobalLayoutListener {
    private static int[] columnsByDifficulty = new int[] {3, 4, 5, 6};
    private static int[] rowsByDifficulty = new int[] {3, 4, 5, 6};

    /**
     * Value of selected when no tile is chosen; -1 can never be a tile index.
     */
    private static int noSelection = -1;

    private LinearLayout[] rowLayouts;
    private Button[] tiles;
    /**
     * Number currently shown on each tile, in row-major order; always a permutation of 1 to
     * rows*columns.
     */
    private int[] tileNumbers;
    private int difficulty;
    private int columns;
    private int rows;
    private int selected;
    private int normalColor;
    private int highlightColor;
    private int scanIndex;

    private View topSpacer;
    private View bottomSpacer;

    public OrderMethod(Activity context, WUMListener listener, Bundle parameters) {
        super("Ord", context, listener, parameters);

        try {
            // An out-of-range difficulty throws in these lookups and is handled by the catch
            // block.
            difficulty = parameters.getInt("diff");
            columns = columnsByDifficulty[difficulty];
            rows = rowsByDifficulty[difficulty];

            Resources res = baseContext.getResources();

            // Colors are loaded before initTiles because the tiles take normalColor as their text
            // color.
            normalColor = res.getColor(ColorResourceIds.white);
            highlightColor = res.getColor(ColorResourceIds.lt_blue_android);
            initTiles();
            selected = noSelection;

            initLayout();

            if (TrackingHub.isEnabled()) {
                helper = new TaskOrderTracker(startedFrom, difficulty);
            }
        } catch (Exception e) {
            Logger.logExceptionDetails(e, "creating OrderMethod");
            onErrorFinish();
        }
    }

    /**
     * Inits the layout of the method.
     *
     * On Widgets re-sizes when the layout is initialized so that the
     * tiles will be squares.
     */
    private void initLayout() {
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE);
        rowParams.weight = 1f;

        topSpacer = new View(baseContext);
        bottomSpacer = new View(baseContext);

        rowLayouts = new LinearLayout[rows];

        this.addView(topSpacer, new LinearLayout.LayoutParams(1, 1)); // spacer

        for (int i = 0; i < rows; i++) {
            rowLayouts[i] = new LinearLayout(baseContext);
            rowLayouts[i].setLayoutParams(rowParams);
            rowLayouts[i].setGravity(Gravity.CENTER);

            for (int Col = 0; Col < columns; Col++) {
                Button tileButton = tiles[(i * columns) + Col];
                // Tiles share the weighted row params, splitting space evenly until onGlobalLayout
                // sets fixed sizes.
                tileButton.setLayoutParams(rowParams);
                rowLayouts[i].addView(tileButton);
            }
            this.addView(rowLayouts[i]);
        }

        this.addView(bottomSpacer, new LinearLayout.LayoutParams(1, 1)); // spacer

        // Squaring needs measured sizes, so it waits for the first layout pass.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onGlobalLayout() { // when the layout is ready to know it's
                                   // measurements
        int width = tiles[0].getWidth();
        int height = tiles[0].getHeight();

        // The side becomes the smaller dimension, tiles shrink by a margin on each edge, and each
        // row becomes columns sides wide. For example, 100 by 80 with 4 pixel margins and 5
        // columns gives 72 by 72 tiles in rows 400 wide.
        if (width != height) {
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

            for (int i = 0; i < rowLayouts.length; i++) {
                rowLayouts[i].setLayoutParams(new LinearLayout.LayoutParams(rowWidth, height));
            }

        }
        // apply weights to sides
        LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(
                1, DeviceUtils.NO_VALUE, 1);
        // Equal weights on both spacers split the leftover space, centering the grid.
        topSpacer.setLayoutParams(spaceParams);
        bottomSpacer.setLayoutParams(spaceParams);

        // Handed to ViewUtils for removal so the resize runs only once.
        ViewUtils.removeOnGlobalLayoutListener(this, this);
    }

    /**
     * Inits the tiles.
     */
    private void initTiles() {
        tiles = new Button[rows * columns];
        tileNumbers = new int[rows * columns];
        final int[] order = new int[columns * rows];

        for (scanIndex = 0; scanIndex < order.length; scanIndex++)
            order[scanIndex] = scanIndex + 1;

        // The shuffled numbers become the starting arrangement, copied into tileNumbers below.
        DeviceUtils.shuffleArray(order);
        for (int i = 0; i < columns * rows; i++) {
            tileNumbers[i] = order[i];
        }

        // Difficulty 3 gets the smallest text size for its 36 tiles; any other value was already
        // rejected by the array lookups in the constructor.
        int textSize = 0;
        switch (difficulty) {
        case 0:
        case 1:
            textSize = baseContext.getResources().getDimensionPixelSize(
                    DimenResourceIds.alarm_on_screen_tiles_text);
            break;
        case 2:
            textSize = baseContext.getResources().getDimensionPixelSize(
                    DimenResourceIds.alarm_on_screen_tiles_text_small);
            break;
        case 3:
            textSize = baseContext.getResources().getDimensionPixelSize(
                    DimenResourceIds.alarm_on_screen_tiles_text_smaller);
            break;
        }

        for (int i = 0; i < columns * rows; i++) {
            tiles[i] = new Button(baseContext);

            // setSingleLine keeps two-digit numbers such as 36 from wrapping inside narrow tiles.
            tiles[i].setText("" + tileNumbers[i]);
            tiles[i].setSingleLine();
            tiles[i].setTextColor(normalColor);
            tiles[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            tiles[i].setBackgroundResource(DrawableRes.blue_tile);

            // Final copy, so each listener captures its own index.
            final int tile = i;
            tiles[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderMethod.this.onTileClicked(tile);
                }
            });
        }
    }

    /**
     * When a tile is clicked
     *
     * @param tile
     *            tile-tag pressed
     */
    private void onTileClicked(int tile) {
        // onDismiss runs first on every click.
        onDismiss();

        // Clicking the selected tile again clears it, while clicking a tile that is not adjacent
        // does nothing and keeps the current selection.
        if (selected == noSelection) {
            highlightTile(tile);
            selected = tile;
        } else if (selected == tile) {
            // unselect
            unhighlightTile(selected);
            selected = noSelection;
        } else if (isAdjacent(tile, selected)) {
            // swap
            unhighlightTile(selected);
            // Button texts are crossed using the numbers from before the swap, and then
            // tileNumbers is swapped to match them.
            tiles[tile].setText("" + tileNumbers[selected]);
            tiles[selected].setText("" + tileNumbers[tile]);

            int temp = tileNumbers[selected];
            tileNumbers[selected] = tileNumbers[tile];
            tileNumbers[tile] = temp;

            // A swap always clears the selection, so each move takes two clicks.
            selected = noSelection;

            checkSolved();
        }
    }

    /**
     * Hightlights a tile as selected
     *
     * @param tile
     *            tile-tag to hightlight
     */
    private void highlightTile(int tile) {
        // A DARKEN color filter darkens the background and the text turns highlightColor;
        // unhighlightTile undoes both.
        tiles[tile].getBackground().setColorFilter(
                new PorterDuffColorFilter(0xFF111111, PorterDuff.Mode.DARKEN));
        tiles[tile].setTextColor(highlightColor);
    }

    /**
     * Unhightlight a tile
     *
     * @param tile
     *            tile-tag
     */
    private void unhighlightTile(int tile) {
        tiles[tile].getBackground().setColorFilter(null);
        tiles[tile].setTextColor(normalColor);
    }

    /**
     * Checks if all the tiles are solved.
     */
    private void checkSolved() {
        // Only the first n-1 tiles are checked: the numbers are a permutation of 1 to n, so if
        // these are in place the last tile must hold n. The loop returns at the first misplaced
        // number.
        for (int i = 0; i < (columns * rows) - 1; i++) {
            if (tileNumbers[i] != (i + 1))
                return;
        }
        // solved!
        onCancel();
    }

    /**
     * @param tile1
     *            the first tile index
     * @param tile2
     *            the second tile index
     * @return true if the two tiles are adjacent
     */
    private boolean isAdjacent(int tile1, int tile2) {
        // Vertical neighbors differ by columns, and horizontal ones differ by 1 but must not wrap
        // across rows. With 4 columns, tiles 4 and 3 differ by 1, yet 4 % 4 is 0, so tile 4 has no
        // left neighbor and the two are not adjacent.
        return (tile1 - columns == tile2) || (tile1 + columns == tile2)
                || (((tile1 - 1) == tile2) && ((tile1 % columns) != 0))
                || (((tile1 + 1) == tile2) && ((tile1 % columns) != (columns - 1)));
    }
}
