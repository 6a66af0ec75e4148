/*
 * Builds an alarm wake-up task that shows one button per generated arithmetic expression and ends
 * once every expression is solved. The constructor reads settings from preferences or the args
 * bundle, assigns a template to each expression, draws four operands per expression, formats the
 * text, computes the answer and precomputes wrong answer choices, then lays out the buttons.
 * Tapping a button goes through selectAnswer to either a list dialog of choices or the shared
 * MathDialog keyboard. A correct result calls markSolved, which hides the button and calls
 * onCancel when solvedCount reaches count. The re-enable delays and the dialog's give-up countdown
 * share one handler, which onStop clears.
 */
package com.soldezo.alarmclock.lib.wums;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldezo.alarmclock.lib.ColorResourceIds;
import com.soldezo.alarmclock.lib.DimenResourceIds;
import com.soldezo.alarmclock.lib.DrawableRes;
import com.soldezo.alarmclock.lib.LayoutIds;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.ViewIds;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.dialog.CheckListener;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackingHub;
import com.velvatro.alarm.tracking.TaskMathTracker;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.ViewUtils;
import com.velvatro.views.ChoiceListView;
import com.velvatro.views.SelectionListener;
import com.velvatro.views.TextButton;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Vector;

/**
 * Wake-up method which displays a column of generated math expressions. The
 * user completes the task by solving every expression, either by choosing the
 * correct answer from a list or by entering it on a keyboard.
 */
@SuppressLint("ViewConstructor")
public class MathMethod extends WakeUpMethod {
  /**
   * Delay in milliseconds passed to postDelayed before a button disabled by a wrong answer is
   * enabled again.
   */
  private static final int reenableDelay = 2000;
  // maximum number of answer choices to be shown minus 1
  private static final int maxChoices = 9;

  // Possible templates for generating expressions - a, b, c, d are operands
  // taken from [rangeMin, rangeMax]
  private final String templates[] = {
      "(a \u00D7 b) + (c \u00D7 d)",
      "(a + b) \u00D7 (c + d)",
      "(a \u00D7 b) \u00D7 (c \u00D7 d)",
      "a \u00F7 b + c \u00F7 d",
      "\u221Aa + \u221Ab + \u221Ac + \u221Ad"
  };

  // true - multiple choice mode (max 10 answers)
  // false - user enters answer on keyboard
  boolean multipleChoice[];
  // count solved equations
  private int solvedCount;
  // number of equations
  private int count;
  // boolean array containing flags of type of equation (solved/unsolved)
  private boolean solved[];
  // if a wrong answer disables the expression temporarily and the choices
  // get reshuffled
  private boolean noFast;
  // inclusive range of operands
  private int rangeMin, rangeMax;
  // indices to the templates
  private int indices[];
  // generated equations
  private String expressions[];
  // correct answers to equations
  private int answers[];
  // possible answers array - array of arrays
  private int choices[][];
  // buttons displaying the expressions
  TextButton buttons[];
  /**
   * Shared by the re-enable runnables and MathDialog's timeout checker, so removing all its
   * callbacks in onStop cancels both kinds of pending work.
   */
  Handler handler;
  // dialog for keyboard input
  MathDialog dialog;
  // time in seconds to enter answer on keyboard
  private int keyboardTime;
  // size used to display generated expression
  int textSize;
  /**
   * Seeded from the current time in the constructor, so each alarm shows different operands and
   * answer positions.
   */
  private Random random;

  /**
   * Any exception during setup, such as a malformed range string, is logged and ends the task
   * through onErrorFinish instead of propagating.
   */
  public MathMethod(Activity activity, WUMListener listener,
      CheckListener options, Bundle args) {
    // assign some type for statistics
    super("Mat", activity, listener, options, args);
    handler = new Handler();
    try {
      // The difficulty is appended to each difficulty-specific preference key, so each difficulty
      // level keeps its own format, range, count and input type.
      int diff = args.getInt("diff");
      String formats, values;
      boolean inputType;
      if (!args.getBoolean("useArgs")) {
        // Info about task - format of equations, range of operands etc.
        formats = prefs.getString(baseContext
            .getString(StringResources.math_task_format_key) + diff,
            baseContext.getString(StringResources.math_task_format_def));
        values = prefs.getString(baseContext
            .getString(StringResources.math_task_range_key) + diff,
            baseContext.getString(StringResources.math_task_range_def));
        // number of equation
        count = prefs.getInt(baseContext
            .getString(StringResources.math_task_noexp_key) + diff, Integer
            .valueOf(baseContext
                .getString(StringResources.math_task_noexp_def)));
        // type of user input - multiple choice or keyboard
        inputType = prefs.getBoolean(baseContext
            .getString(StringResources.math_task_keyboard_use_key) + diff,
            Integer.valueOf(
                baseContext
                    .getString(StringResources.math_task_keyboard_use_def))
                .intValue() != 0);
      } else {
        // When useArgs is set, every setting comes from the bundle and preferences are skipped for
        // these four values.
        formats = args.getString("formats");
        values = args.getString("values");
        count = args.getInt("express");
        inputType = args.getBoolean("keyboard");
      }
      random = new Random(System.currentTimeMillis());
      textSize = baseContext.getResources().getDimensionPixelSize(
          DimenResourceIds.alarm_on_screen_math_size);
      // values string example: 0-30 means range from 0 to 30
      rangeMin = Integer.valueOf(values.split("-")[0]);
      // Both ends come from splitting on "-", so "5-20" gives rangeMin 5 and rangeMax 20; a
      // negative bound would break this split.
      rangeMax = Integer.valueOf(values.split("-")[1]);
      solved = new boolean[count];
      multipleChoice = new boolean[count];
      // The keyboard time and no-fast keys carry no difficulty suffix, so they are shared across
      // all difficulties.
      final int DEFAULT_KEYBOARD_TIME = Integer.valueOf(baseContext
          .getString(StringResources.math_task_keyboard_time_def));
      if (inputType) {
        // Use keyboard
        Arrays.fill(multipleChoice, false);
        // Prepare input time limit
        keyboardTime = prefs.getInt(
            baseContext.getString(StringResources.math_task_keyboard_time_key),
            DEFAULT_KEYBOARD_TIME);
        // One dialog is created here and reused for every expression; showKeyboardDialog and
        // setupQuestion reset it per question.
        dialog = new MathDialog(this.activity);
        if (this.options != null) {
          dialog.setFocusListener(options);
        }
      } else {
        // Use multiple choice
        Arrays.fill(multipleChoice, true);
      }
      solvedCount = 0;
      // Order matters: assignPositions fills indices, which buildExpressions, evaluate and
      // makeChoices all read for each expression.
      assignPositions(formats);
      int oprs[][] = generateOperands();
      buildExpressions(oprs);
      choices = new int[count][];
      answers = new int[count];
      buttons = new TextButton[count];
      final boolean DEFAULT_NOFAST = Integer.valueOf(
          baseContext.getString(StringResources.math_task_nofast_def))
          .intValue() != 0;
      noFast = prefs.getBoolean(
          baseContext.getString(StringResources.math_task_nofast_key),
          DEFAULT_NOFAST);
      for (int i = 0; i < count; i++) {
        // Answers are computed from the raw operands, not from the numbers shown, because
        // templates 3 and 4 display transformed values.
        answers[i] = evaluate(indices[i], oprs[i]);
        choices[i] = makeChoices(indices[i], oprs[i], answers[i]);
      }
      // View
      initLayout();
      // tracker
      if (TrackingHub.isEnabled()) {
        // The two flags record whether the keyboard time and no-fast settings differ from their
        // resource defaults.
        helper = new TaskMathTracker(startedFrom, diff, count, formats, values,
            inputType, (keyboardTime != DEFAULT_KEYBOARD_TIME),
            (noFast != DEFAULT_NOFAST));
      }
    } catch (Exception e) {
      Logger.logExceptionDetails(e, "creating MathMethod");
      onErrorFinish();
    }
  }

  /**
   * solved is all false right after construction, so at that point every expression gets a visible
   * button and solvedCount stays 0.
   */
  private void initLayout() {
    int width = DeviceUtils.NO_VALUE;
    int height = DeviceUtils.NOT_SET;
    // One LayoutParams object is shared by all buttons, so changing it changes the margins of
    // every button.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
    params.bottomMargin = 10;
    for (int i = 0; i < count; i++) {
      final int index = i;
      buttons[i] = new TextButton(baseContext);
      buttons[i].setGravity(Gravity.CENTER);
      buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
      if (!solved[i]) {
        // only unsolved expressions are shown
        String s = expressions[i];
        buttons[i].setText(s);
        buttons[i].setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            try {
              // Exceptions from the notification or from opening a dialog are swallowed so a
              // failed tap leaves the task on screen.
              notifyResult(5);
              selectAnswer(index);
            } catch (Exception e) {
              return;
            }
          }
        });
        addView(buttons[i], params);
      } else {
        solvedCount++;
      }
    }
  }

  /**
   * Draws four operands per expression uniformly from the inclusive range and redraws a whole set
   * whenever it equals an earlier expression's set.
   */
  private int[][] generateOperands() {
    int opds[][] = new int[count][];
    // generate operands, no two expressions get the same ones
    for (int i = 0; i < count; i++) {
      opds[i] = new int[4];
      boolean isAlright;
      do {
        for (int j = 0; j < 4; j++) {
          // nextInt(rangeMax - rangeMin + 1) gives 0..width-1, so with range 2-9 each operand lies
          // in 2..9.
          opds[i][j] = randomInt(rangeMax - rangeMin + 1) + rangeMin;
        }
        isAlright = true;
        for (int j = 0; j < i; j++) {
          isAlright = !(opds[j][0] == opds[i][0] && opds[j][1] == opds[i][1]
              && opds[j][2] == opds[i][2] && opds[j][3] == opds[i][3]);
          if (!isAlright) {
            // Setting j to i ends the comparison loop early once a duplicate is found, and the
            // do-while then draws a fresh set.
            j = i;
          }
        }
      } while (!isAlright);
    }
    return opds;
  }

  @Override
  public void onStop() {
    // Passing null removes every pending runnable, so the buttons are re-enabled below to keep
    // ones waiting on a delayed re-enable from staying disabled.
    handler.removeCallbacksAndMessages(null);
    for (TextView b : buttons) {
      if (b != null) {
        b.setEnabled(true);
      }
    }
    super.onStop();
  }

  /**
   * The format is a string of flags where a '1' at position j enables template j. Each full pass
   * adds every enabled template once, and the remainder is filled with distinct enabled templates
   * picked at random.
   */
  private void assignPositions(String format) {
    indices = new int[count];
    boolean[] bits = new boolean[format.length()];
    int dim = 0;
    for (int i = 0; i < format.length(); i++) {
      if (format.charAt(i) == '1') {
        bits[i] = true;
        dim++;
      }
    }
    // With no '1' in the format, template 0 is used for all expressions.
    if (dim == 0) {
      bits[0] = true;
      dim = 1;
    }

    int k = 0;
    // Example: format "10101" with count 5 gives dim 3 and one pass, so indices start as 0, 2, 4;
    // the two remaining slots take two different enabled templates at random.
    int iterations = count / dim;
    for (int i = 0; i < iterations; i++) {
      for (int j = 0; j < bits.length; j++) {
        if (bits[j]) {
          indices[k] = j;
          k++;
        }
      }
    }
    while (k != count) {
      // choose type randomly
      int p = randomInt(bits.length);
      if (bits[p]) {
        indices[k] = p;
        // Clearing the flag keeps the remainder free of repeats; the remainder is count % dim,
        // which is below dim, so the loop always finds enough enabled types.
        bits[p] = false;
        k++;
      }
    }
    // Shuffling keeps the templates from appearing on screen in the order the passes produced
    // them.
    DeviceUtils.shuffleArray(indices);
  }

  private void buildExpressions(int[][] all) {
    expressions = new String[count];
    for (int i = 0; i < count; i++) {
      expressions[i] = formatExpression(indices[i], all[i][0], all[i][1],
          all[i][2], all[i][3]);
    }
  }

  /**
   * Templates 3 and 4 display derived numbers so the shown problem has an exact integer answer.
   * For example, a=3, b=4, c=5, d=2 in template 3 shows "12 ÷ 4 + 10 ÷ 2" with answer 8, and
   * template 4 shows squares under the roots.
   */
  private String formatExpression(int style, int a, int b, int c, int d) {
    String expr = templates[style];
    switch (style) {
    case 3:
      a = a * b;
      c = c * d;
      break;
    case 4:
      a *= a;
      b *= b;
      c *= c;
      d *= d;
      break;

    default:
      break;
    }
    try {
      // Letters are replaced in order a, b, c, d; the inserted numbers contain only digits and an
      // optional minus, so later replacements cannot hit them.
      expr = expr.replace("a", String.valueOf(a));
      expr = expr.replace("b", String.valueOf(b));
      expr = expr.replace("c", String.valueOf(c));
      expr = expr.replace("d", String.valueOf(d));
    } catch (Exception e) {
      Logger.log("MathMethod Exception: " + e.getMessage());
      Logger.log("Expression format: " + expr);
      Logger.log("EXPRESIONS size: " + templates.length);
      onErrorFinish();
    }
    return expr;
  }

  // for random equation generate possible answers
  private int[] makeChoices(int forExpression, int[] forOperands, int answer) {
    // Builds a list of at most ten answers that always holds the correct one at a uniformly random
    // position among the wrong candidates.
    Vector<Integer> vAll = candidateValues(forExpression, forOperands, answer);
    // One slot is reserved for the answer, so the length is the number of distinct wrong
    // candidates capped at nine, plus one.
    int[] choices = new int[Math.min(maxChoices, vAll.size()) + 1];
    boolean contains = false;
    for (int i = 0; i < choices.length; i++) {
      // At slot i the answer is placed with chance 1/(length - i), and the last slot forces it.
      // With 4 slots each position gets 1/4, e.g. slot 1 has 3/4 · 1/3.
      if (!contains && ((randomInt(choices.length - i) == 0) || i == choices.length - 1)) {
        choices[i] = answer;
        contains = true;
      } else {
        // Removing the picked candidate keeps wrong choices distinct; there are never more
        // non-answer slots than candidates.
        choices[i] = vAll.remove(randomInt(vAll.size()));
      }
    }
    if (!contains) {
      choices[randomInt(choices.length)] = answer;
    }
    return choices;
  }

  // for expression template returns all positive values obtained by shifting
  // each operand by up to +-shift
  // which do not equal right answer
  private Vector<Integer> candidateValues(int style, int[] operands,
      int answer) {
    // Shifting each of the four operands by every nonzero amount up to shift gives 16 candidates
    // with shift 2 and 24 with shift 3. Each is evaluated with the same template, and only
    // positive results are kept.
    Vector<Integer> all = new Vector<Integer>();
    int shift = 2;
    // Templates 3 and 4 only add two or four operands, so a wider shift is used to yield more
    // distinct wrong values.
    if (style == 3 || style == 4) {
      shift = 3;
    }
    for (int i = 0; i < operands.length; i++) {
      for (int j = -shift; j <= shift; j++) {
        if (j != 0) {
          // The operand is changed in place and restored right after evaluation, so the caller's
          // array is unchanged when this returns.
          operands[i] += j;
          int result = evaluate(style, operands);
          if (result > 0) {
            all.add(result);
          }
          operands[i] -= j;
        }
      }
    }

    // remove every occurrence of the right answer
    while (all.removeElement(answer)) {
    }
    // Duplicates are dropped after the answer is removed, keeping first-seen order; the caller
    // then picks from this list at random.
    removeDuplicates(all);
    return all;
  }

  // removes all duplicates, keeping the order
  private void removeDuplicates(Vector<Integer> vAll) {
    // A LinkedHashSet keeps insertion order while dropping repeats, e.g. [7, 9, 7, 5] becomes [7,
    // 9, 5].
    LinkedHashSet<Integer> hs = new LinkedHashSet<Integer>();
    hs.addAll(vAll);
    vAll.clear();
    vAll.addAll(hs);
  }

  /**
   * Returns the position of the first element equal to a, or -1 if none; for a choice list it
   * finds where the correct answer sits.
   */
  private int indexOf(int a, int[] arr) {
    for (int i = 0; i < arr.length; i++) {
      if (a == arr[i]) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Computes each template's value on the raw operands, e.g. template 0 with 2, 3, 4, 5 gives 2·3
   * + 4·5 = 26. Template 3 gives a + c because the displayed dividends are a·b and c·d. An unknown
   * template gives -1, which candidateValues never keeps.
   */
  private int evaluate(int style, int[] operands) {
    int a = operands[0], b = operands[1], c = operands[2], d = operands[3];
    int result = -1;
    switch (style) {
    case 0:
      result = a * b + c * d;
      break;
    case 1:
      result = (a + b) * (c + d);
      break;
    case 2:
      result = a * b * (c * d);
      break;
    case 3:
      result = a + c;
      break;
    case 4:
      result = a + b + (c + d);
      break;

    default:
      break;
    }
    return result;
  }

  /**
   * Hiding the button with GONE removes it from the column; reaching count solved expressions ends
   * the task through onCancel.
   */
  private void markSolved(int index) {
    ++solvedCount;
    solved[index] = true;
    buttons[index].setEnabled(false);
    buttons[index].setVisibility(View.GONE);
    if (solvedCount == count) {
      onCancel();
    }
  }

  // add some time penalty for entering wrong answer
  final void disableTemporarily(final int index) {
    // Without no-fast mode a wrong answer has no penalty and the button stays usable.
    if (noFast) {
      buttons[index].setEnabled(false);
      handler.postDelayed(new Runnable() {
        public void run() {
          buttons[index].setEnabled(true);
        }
      }, reenableDelay);
    }
  }

  /**
   * choice is the position of the correct answer in choiceStrings. The listener closes the dialog
   * after any pick, so each tap on an expression allows a single attempt.
   */
  private void showChoiceDialog(String expression, String[] choiceStrings,
      final int choice, final int index) {
    ChoiceListView lv = new ChoiceListView(activity, choiceStrings,
        LayoutIds.math_list_item, ViewIds.text, null);
    final ButtonDialog dialog = DialogFactory.showViewDialog(
        activity, expression, lv);
    lv.setListener(new SelectionListener() {
      @Override
      public void onItemSelected(int position) {
        onDismiss();
        if (position == choice) {
          markSolved(index);
        } else {
          disableTemporarily(index);
        }
        dialog.dismiss();
      }
    });
    if (options != null) {
      // Focus changes of the dialog are forwarded to the options listener.
      dialog.setFocusListener(new CheckListener() {
        @Override
        public void onToggled(boolean isChecked) {
          options.onToggled(isChecked);
        }
      });
    }
    dialog.show();
  }

  private void showKeyboardDialog(String expression, final int answer,
      final int index) {
    // The dialog is shared, so the dismiss listener is replaced on each call to capture the
    // current expression's index.
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        MathMethod.this.onDismiss();
        switch (MathMethod.this.dialog.getResult()) {
        case MathDialog.OK:
          markSolved(index);
          break;
        case MathDialog.TIME_OUT:
          // A timed-out keyboard question switches that expression to multiple-choice, so the next
          // tap opens the list of choices. A canceled dialog leaves the mode unchanged.
          multipleChoice[index] = true;
          break;

        default:
          break;
        }
      }
    });
    // Must run before show so the previous question's state and countdown are cleared.
    dialog.setupQuestion(expression, answer, keyboardTime);
    dialog.show();
  }

  private int randomInt(int bound) {
    return random.nextInt(bound);
  }

  /**
   * In no-fast mode the choice array is shuffled in place before each display, so the correct
   * answer moves between attempts. Its position is found afterwards with indexOf.
   */
  final void selectAnswer(int selection) {
    int correct = answers[selection];
    if (multipleChoice[selection]) {
      // in no-fast mode the choices are reshuffled every time
      if (noFast) {
        DeviceUtils.shuffleArray(choices[selection]);
      }
      int choice = indexOf(correct, choices[selection]);
      String[] choiceStrings = new String[choices[selection].length];
      for (int i = 0; i < choices[selection].length; i++) {
        choiceStrings[i] = String.valueOf(choices[selection][i]);
      }
      showChoiceDialog(expressions[selection], choiceStrings, choice, selection);
    } else {
      showKeyboardDialog(expressions[selection], correct, selection);
    }
  }

  /**
   * Dialog with a numeric keyboard for entering the answer to an expression
   * within a time limit once the user starts giving up.
   */
  public class MathDialog extends ButtonDialog {
    /**
     * Values returned by getResult; setupQuestion resets it to CANCELED, so any close other than a
     * correct answer or a timeout reports CANCELED.
     */
    static final int OK = 0;
    static final int TIME_OUT = 1;
    static final int CANCELED = 2;

    // correct answer
    int answer;
    // how the dialog was closed
    int result;
    // time limit in milliseconds
    long timeLimit;
    // moment the user started giving up
    long giveUpStart;
    /**
     * Polls the give-up countdown; kept in a field so setupQuestion and closeDialog can remove it
     * from the shared handler.
     */
    Runnable timeoutChecker;
    // digits entered so far
    String input = "";
    TextView expressionView;
    TextView answerView;
    Button giveUpButton;
    ClipDrawable progressDrawable;

    /**
     * Builds the content as a vertical stack: the expression, an answer row with "=" and a delete
     * button, a 3×3 digit grid, a centered zero row, the give-up button, a divider, and a
     * cancel/OK row.
     */
    public MathDialog(Context context) {
      super(context, 0, 0, 0, 0, null);
      contentLayout.setOrientation(LinearLayout.VERTICAL);
      contentLayout.setPadding(6, 6, 6, 6);
      contentLayout.setMinimumWidth(480);
      expressionView = new TextView(context);
      expressionView.setPadding(3, 3, 3, 15);
      expressionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseContext
          .getResources().getDimension(
              DimenResourceIds.mathdialog_expression_text_size));
      expressionView.setGravity(Gravity.CENTER);
      contentLayout.addView(expressionView);
      LinearLayout layout = new LinearLayout(context);
      layout.setOrientation(LinearLayout.HORIZONTAL);
      TextView equalsView = new TextView(context);
      equalsView.setText("=");
      equalsView.setTextColor(baseContext.getResources().getColor(
          ColorResourceIds.white));
      equalsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseContext
          .getResources().getDimension(
              DimenResourceIds.mathdialog_answer_text_size));
      new LinearLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
      layout.addView(equalsView);
      answerView = new TextView(context);
      answerView.setGravity(Gravity.RIGHT);
      answerView.setTextColor(baseContext.getResources().getColor(
          ColorResourceIds.white));
      answerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseContext
          .getResources().getDimension(
              DimenResourceIds.mathdialog_answer_text_size));
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
      params.weight = 1.0F;
      params.rightMargin = 20;
      layout.addView(answerView, params);
      Button deleteButton = new Button(context);
      deleteButton.setText(StringResources.mathdialog_del_sign);
      deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseContext
          .getResources().getDimension(
              DimenResourceIds.mathdialog_button_text_size));
      deleteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          deleteLastDigit();
        }
      });
      layout.addView(deleteButton);
      contentLayout.addView(layout);
      // the same params are reused for the keyboard buttons
      params.bottomMargin = 2;
      params.leftMargin = 2;
      params.rightMargin = 2;
      params.topMargin = 2;
      float dimension = baseContext.getResources().getDimension(
          DimenResourceIds.mathdialog_button_text_size);
      // digits 1 - 9
      for (int row = 0; row < 3; row++) {
        LinearLayout rowLayout = new LinearLayout(context);
        for (int column = 1; column < 4; column++) {
          Button digitButton = new Button(context);
          // row * 3 + column gives 1-3, 4-6 and 7-9 on the three rows; row 2, column 3 is 9.
          final int digit = row * 3 + column;
          digitButton.setText("" + digit);
          digitButton.setGravity(Gravity.CENTER);
          digitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension);
          digitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              appendDigit(digit);
            }
          });
          rowLayout.addView(digitButton, params);
        }
        contentLayout.addView(rowLayout);
      }
      LinearLayout zeroRow = new LinearLayout(context);
      // Blank text views on both sides take the same params as the digit buttons, so zero sits
      // under the middle column.
      TextView leftSpace = new TextView(context);
      leftSpace.setText(" ");
      zeroRow.addView(leftSpace, params);
      Button zeroButton = new Button(context);
      zeroButton.setText("0");
      zeroButton.setGravity(Gravity.CENTER);
      zeroButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension);
      zeroButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          appendDigit(0);
        }
      });
      zeroRow.addView(zeroButton, params);
      TextView rightSpace = new TextView(context);
      rightSpace.setText(" ");
      zeroRow.addView(rightSpace, params);
      contentLayout.addView(zeroRow);
      giveUpButton = new Button(context);
      giveUpButton.setGravity(Gravity.CENTER);
      giveUpButton.setPadding(0, 15, 0, 15);
      giveUpButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension);
      contentLayout.addView(giveUpButton, new LinearLayout.LayoutParams(
          DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET, 1.0F));
      View divider = new View(context);
      ViewUtils.setBackground(divider,
          context.getResources().getDrawable(DrawableRes.divider_prefs));
      LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
          DeviceUtils.NO_VALUE, 1);
      dividerParams.topMargin = 10;
      dividerParams.bottomMargin = 10;
      contentLayout.addView(divider, dividerParams);
      LinearLayout buttonRow = new LinearLayout(context);
      Button cancelButton = new Button(context);
      cancelButton.setText(StringResources.btn_cancel);
      cancelButton.setGravity(Gravity.CENTER);
      cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension);
      cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onCancelClicked();
        }
      });
      buttonRow.addView(cancelButton, params);
      Button okButton = new Button(context);
      okButton.setText(StringResources.btn_ok);
      okButton.setGravity(Gravity.CENTER);
      okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension);
      okButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          checkAnswer();
        }
      });
      buttonRow.addView(okButton, params);
      contentLayout.addView(buttonRow);
      // A ClipDrawable shows a fraction of its image set by its level from 0 to 10000, used as a
      // shrinking bar during the give-up countdown.
      progressDrawable = (ClipDrawable) baseContext.getResources().getDrawable(
          DrawableRes.shake_background);
    }

    /**
     * Prepares the reused dialog for a new expression: cancels any pending countdown, stores the
     * answer, converts the limit from seconds to milliseconds, clears the input and restores the
     * give-up button.
     */
    public void setupQuestion(String expression, int answer, int seconds) {
      if (timeoutChecker != null) {
        handler.removeCallbacks(timeoutChecker);
      }
      this.answer = answer;
      expressionView.setText(expression);
      timeLimit = seconds * 1000;
      result = CANCELED;
      input = "";
      answerView.setText("");
      giveUpButton.setText(StringResources.math_task_keyboard_giveup);
      giveUpButton.setBackgroundResource(DrawableRes.textbutton_blue);
      giveUpButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          startGiveUp();
        }
      });
    }

    void showInput() {
      answerView.setText(input);
    }

    /**
     * Each keypad handler first calls the outer onDismiss, so every interaction inside the dialog
     * goes through it as well.
     */
    void deleteLastDigit() {
      MathMethod.this.onDismiss();
      if (input.length() > 0) {
        input = input.substring(0, input.length() - 1);
        showInput();
      }
    }

    void appendDigit(int digit) {
      MathMethod.this.onDismiss();
      // no leading zero and at most 7 digits
      if ((digit != 0 || input.length() != 0) && input.length() <= 6) {
        input = input.concat("" + digit);
        showInput();
      }
    }

    void checkAnswer() {
      MathMethod.this.onDismiss();
      // Empty input counts as wrong; otherwise the digits parse without risk of overflow because
      // of the limit in appendDigit.
      if (input.length() >= 1 && Integer.valueOf(input).intValue() == answer) {
        result = OK;
        closeDialog();
      } else {
        Toast.makeText(baseContext,
            baseContext.getString(StringResources.math_task_keyboard_wrong),
            Toast.LENGTH_SHORT).show();
      }
    }

    // starts the countdown after which the dialog closes
    void startGiveUp() {
      MathMethod.this.onDismiss();
      giveUpStart = System.currentTimeMillis();
      giveUpButton.setOnClickListener(null);
      giveUpButton.setText(StringResources.math_task_keyboard_giveup2);
      progressDrawable.setLevel(10000);
      ViewUtils.setBackground(giveUpButton, progressDrawable);
      timeoutChecker = new Runnable() {
        @Override
        public void run() {
          float elapsed = System.currentTimeMillis() - giveUpStart;
          // Once the limit is reached the result becomes TIME_OUT and the dialog closes; with a
          // zero limit this happens on the first check after 200 ms.
          if (elapsed >= timeLimit) {
            result = TIME_OUT;
            Toast.makeText(baseContext,
                baseContext.getString(StringResources.math_task_keyboard_timeout),
                Toast.LENGTH_SHORT).show();
            closeDialog();
          } else {
            progressDrawable.setLevel((int) ((1.0F - elapsed / timeLimit) * 10000.0F));
            handler.postDelayed(timeoutChecker, 200L);
          }
        }
      };
      handler.postDelayed(timeoutChecker, 200L);
    }

    /**
     * Sets CANCELED explicitly, so the dismiss listener leaves the expression unsolved and in the
     * same input mode.
     */
    void onCancelClicked() {
      MathMethod.this.onDismiss();
      result = CANCELED;
      closeDialog();
    }

    public int getResult() {
      return result;
    }

    /**
     * Removing the checker before dismissing keeps a pending countdown from firing after the
     * dialog has closed.
     */
    synchronized void closeDialog() {
      if (timeoutChecker != null) {
        handler.removeCallbacks(timeoutChecker);
      }
      dismiss();
    }
  }
}
