/*
 * Robolectric tests that store, for each of eight task slots, an alarm whose methods string has
 * only that slot set. Each test rings the alarm through StartAlarmNowReceiver and finds the
 * matching WakeUpMethod view inside AlarmOnScreen. Each test first makes a wrong move and checks
 * that the task stays. It then solves the task by reading what the views expose (expression text,
 * turned tiles, animations, dialog lists, colour filters, a shown code, a word set), checking with
 * ended() before and after. The screen field is set by ring and read by content, ended and scan,
 * so ring must come first. value and its sum, product and factor helpers compute the right math
 * answers.
 */
package com.soldezo.alarmclock.lib.wums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.soldezo.alarmclock.Ui;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.ViewIds;
import com.soldezo.alarmclock.lib.activities.AlarmOnScreen;
import com.soldezo.alarmclock.lib.activities.AlarmRig;
import com.soldezo.alarmclock.lib.alarmpreferences.AlarmDefaults;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.soldezo.alarmclock.lib.databases.BarcodeDatabase;
import com.soldezo.alarmclock.lib.receivers.StartAlarmNowReceiver;
import com.soldezo.alarmclock.lib.services.AlarmReceiverService;
import com.soldezo.alarmclock.lib.services.AlarmService;
import com.velvatro.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/**
 * Each wake-up task inside the ringing alarm screen, started the way the app's scheduler starts it: solving it as its
 * user would ends it (the task leaves the screen and the close slider shows), a wrong move does not.
 */
@RunWith(RobolectricTestRunner.class)
public class WakeUpTasksTest {

    /**
     * Set by ring to the alarm screen that was started; null until then.
     */
    private Activity screen;

    /** Starts the app and stores an alarm whose only task is the given one (ids in WUMConstants order). */
    private static long alarm(int task) {
        Application app = RuntimeEnvironment.getApplication();
        Ui.newProcess();
        Ui.launch(null);
        AlarmDatabase db = AlarmDatabase.getInstance(app);
        long id = AlarmDefaults.createAlarmDefault(app, db, "07:00", "Wake up");
        // Eight '0' characters, one per task slot. For example, task 2 gives "00100000". An index
        // above 7 throws StringIndexOutOfBoundsException.
        StringBuilder methods = new StringBuilder("00000000");
        methods.setCharAt(task, '1');
        db.updateAlarmField(id, "methods", methods.toString());
        return id;
    }

    /** Lets the alarm ring through the intent the app's receiver sends; returns its task on the screen. */
    private <T extends WakeUpMethod> T ring(long id, Class<T> type) {
        AlarmRig.bindable(AlarmService.class);
        AlarmRig.bindable(AlarmReceiverService.class);
        StartAlarmNowReceiver.launchAlarmNow(RuntimeEnvironment.getApplication(), id, new Bundle());
        try {
            screen = AlarmRig.next(AlarmOnScreen.class);
        } catch (Exception e) {
            // AlarmRig.next declares a checked exception; wrapping it keeps the cause while
            // failing the test.
            throw new AssertionError(e);
        }
        T method = Ui.any(content(), type);
        // On failure the message lists every text on the screen, to show what appeared instead of
        // the task.
        assertNotNull("no " + type.getSimpleName() + " on the alarm screen: " + Ui.texts(content()), method);
        return method;
    }

    private View content() {
        return screen.findViewById(android.R.id.content);
    }

    /** The task has left the screen and the slider to close the alarm shows. */
    private boolean ended(Class<? extends WakeUpMethod> type) {
        // Pending UI work from the last step runs first, so the check sees its result.
        Ui.idle();
        // Both must hold: the task view is gone and the close label is among the screen's texts.
        return Ui.any(content(), type) == null
                && Ui.texts(content()).contains(screen.getString(StringResources.alarm_on_screen_close));
    }

    private static void tap(View view) {
        // This refuses to click a view a person could not tap, because performClick alone ignores
        // visibility and enabled state.
        assertTrue("not tappable: " + view, view.isShown() && view.isEnabled());
        view.performClick();
        Ui.idle();
    }

    private static void later(long millis) {
        // This advances the main looper's clock by the given time and runs any delayed posts that
        // fall due.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Taps the row of the shown dialog's list that reads text. */
    private static void pick(String text) {
        ListView list = Ui.first(Ui.root(Ui.dialog()), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared through String.valueOf, so numeric adapter items match their
            // printed form. The first matching row is clicked, with its position used as both
            // position and id.
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                Ui.idle();
                return;
            }
        }
        throw new AssertionError("no " + text + " in the list");
    }

    @Test
    public void mathEndsWhenEveryExpressionIsAnswered() {
        MathMethod math = ring(alarm(0), MathMethod.class);
        // Every TextView inside the MathMethod is treated as one expression to answer.
        List<TextView> expressions = Ui.all(math, TextView.class);
        TextView first = expressions.get(0);
        tap(first);
        ListView choices = Ui.first(Ui.root(Ui.dialog()), ListView.class);
        // The first choice is the wrong answer unless it equals the computed value, in which case
        // the second is used. This gives a different value only as long as the list holds no
        // duplicate.
        String wrong = String.valueOf(choices.getAdapter().getItem(0));
        if (wrong.equals(String.valueOf(value(text(first))))) {
            wrong = String.valueOf(choices.getAdapter().getItem(1));
        }
        pick(wrong);
        // A wrong pick must leave the expression on screen.
        assertTrue("a wrong answer solved the expression", first.isShown());
        for (TextView expression : expressions) {
            // This is checked before each answer, so the task may not end while an expression is
            // still open.
            assertFalse(ended(MathMethod.class));
            tap(expression);
            pick(String.valueOf(value(text(expression))));
            assertFalse("the right answer left the expression", expression.isShown());
        }
        assertTrue(ended(MathMethod.class));
    }

    @Test
    public void mathByKeypadEndsWhenEveryAnswerIsTyped() {
        Application app = RuntimeEnvironment.getApplication();
        long id = alarm(0);
        // the alarm's math difficulty is 1; its settings ask for typed answers
        PreferencesHelper.getPreferences(app).edit()
                .putBoolean(app.getString(StringResources.math_task_keyboard_use_key) + "1", true).commit();
        MathMethod math = ring(id, MathMethod.class);
        List<TextView> expressions = Ui.all(math, TextView.class);
        TextView first = expressions.get(0);
        tap(first);
        // The right value plus one, as an int, is always wrong. For example, "3 × 4" gives 12, so
        // "13" is typed.
        type(String.valueOf(value(text(first)) + 1));
        assertTrue("a wrong number closed the keypad", Ui.dialog() != null && first.isShown());
        // The keypad stays open after a wrong number, so it is closed before the loop taps the
        // expressions.
        press("Cancel");
        for (TextView expression : expressions) {
            assertFalse(ended(MathMethod.class));
            tap(expression);
            type(String.valueOf(value(text(expression))));
            assertFalse("the right number left the expression", expression.isShown());
        }
        assertTrue(ended(MathMethod.class));
    }

    /** Types the digits on the shown keypad and taps OK. */
    private static void type(String number) {
        // Each character is looked up as its own button label, so a minus sign would need a button
        // labelled "-".
        for (char digit : number.toCharArray()) {
            press(String.valueOf(digit));
        }
        press("OK");
    }

    private static void press(String label) {
        // The first button in the dialog whose text equals the label is tapped; tap also checks
        // that it is shown and enabled.
        for (Button button : Ui.all(Ui.root(Ui.dialog()), Button.class)) {
            if (label.equals(text(button))) {
                tap(button);
                return;
            }
        }
        throw new AssertionError("no " + label + " on " + Ui.texts(Ui.root(Ui.dialog())));
    }

    @Test
    public void memoryEndsWhenAllPairsAreFound() {
        MemoryMethod memory = ring(alarm(1), MemoryMethod.class);
        List<Button> tiles = Ui.all(memory, Button.class);
        // the numbers of the colours show while a tile is turned: turn each once and back
        List<String> numbers = new ArrayList<>();
        for (Button tile : tiles) {
            tap(tile);
            numbers.add(text(tile));
            tap(tile);
        }
        // other becomes the first index whose number differs from tile 0's. For example, numbers
        // [3, 3, 5] give other = 2. If all numbers were equal, get would throw.
        int other = 1;
        while (numbers.get(other).equals(numbers.get(0))) {
            other++;
        }
        tap(tiles.get(0));
        tap(tiles.get(other));
        // After two different tiles are turned, tile 0 must not read "X" and the task must not
        // have ended.
        assertFalse("two different tiles matched", "X".equals(text(tiles.get(0))) || ended(MemoryMethod.class));
        // This lets the delayed work queued after the mismatch run before AlarmRig solves the
        // board.
        later(600);
        AlarmRig.solveMemory(screen);
        assertTrue(ended(MemoryMethod.class));
    }

    @Test
    public void orderEndsWhenTheNumbersAreSorted() {
        OrderMethod order = ring(alarm(2), OrderMethod.class);
        List<Button> tiles = Ui.all(order, Button.class);
        // The tiles are taken as a square grid. For example, 9 tiles give 3 columns, and tile
        // columns + 1 sits one row down and one column right of tile 0.
        int columns = (int) Math.round(Math.sqrt(tiles.size()));
        List<String> before = Ui.texts(order);
        // a diagonal neighbour is no neighbour: nothing moves
        tap(tiles.get(0));
        tap(tiles.get(columns + 1));
        tap(tiles.get(0));
        assertEquals(before, Ui.texts(order));
        // swap each number into its place along a path of neighbours (there and back)
        for (int place = 0; place < tiles.size() && !ended(OrderMethod.class); place++) {
            // Numbers 1 to n belong in reading order, so place p wants the text p + 1.
            int at = Ui.texts(order).indexOf(String.valueOf(place + 1));
            List<Integer> path = new ArrayList<>();
            // The path first walks along place's row from place's column toward at's column,
            // stopping short of it. It then goes down at's column from place's row to at's row.
            // For example, with 3 columns, place 0 and at 5 give the path [0, 1, 2, 5].
            for (int column = place % columns; column != at % columns; column += at % columns > column ? 1 : -1) {
                path.add(place / columns * columns + column);
            }
            for (int row = place / columns; row <= at / columns; row++) {
                path.add(row * columns + at % columns);
            }
            // Swapping each pair forward carries the number at the start of the path to its end.
            // For example, a b c d becomes b c d a.
            for (int i = 0; i < path.size() - 1; i++) {
                tap(tiles.get(path.get(i)));
                tap(tiles.get(path.get(i + 1)));
            }
            // Swapping back from the second-to-last pair returns the middle numbers. For example,
            // b c d a becomes d b c a, so only place and at have exchanged. A path of one or two
            // cells needs no return swaps.
            for (int i = path.size() - 3; i >= 0 && !ended(OrderMethod.class); i--) {
                tap(tiles.get(path.get(i)));
                tap(tiles.get(path.get(i + 1)));
            }
        }
        assertTrue(ended(OrderMethod.class));
    }

    @Test
    public void repeatEndsWhenTheShownSequenceIsTapped() {
        RepeatMethod repeat = ring(alarm(3), RepeatMethod.class);
        List<Button> start = Ui.all(Ui.root(Ui.dialog()), Button.class);
        // The last button of the opening dialog is tapped to start the sequence.
        tap(start.get(start.size() - 1));
        List<Button> tiles = Ui.all(repeat, Button.class);
        // watch the tiles flash one after another
        List<Button> shown = new ArrayList<>();
        // flashes[i] counts the animations already seen on tile i. Every 100 ms step over 10 s, a
        // tile whose animation list grew is appended to shown once, so a tile that flashes twice
        // appears twice in order. Tiles that grow in the same step are taken in index order.
        int[] flashes = new int[tiles.size()];
        for (int step = 0; step < 100; step++) {
            later(100);
            for (int i = 0; i < tiles.size(); i++) {
                if (shadowOf(tiles.get(i)).getAnimations().size() > flashes[i]) {
                    flashes[i]++;
                    shown.add(tiles.get(i));
                }
            }
        }
        assertFalse(shown.isEmpty());
        // This taps tile 1 if the sequence starts with tile 0, and tile 0 otherwise, so the first
        // tap is never the expected one.
        tap(tiles.get(tiles.indexOf(shown.get(0)) == 0 ? 1 : 0));
        assertFalse("a wrong tile ended the task", ended(RepeatMethod.class));
        for (Button tile : shown) {
            assertFalse(ended(RepeatMethod.class));
            tap(tile);
        }
        assertTrue(ended(RepeatMethod.class));
    }

    @Test
    public void barcodeEndsWhenTheShownCodeIsScanned() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        long id = alarm(4);
        BarcodeDatabase codes = BarcodeDatabase.getInstance(app);
        // insertCode returns the code's id, which is linked to the alarm as a string.
        codes.insertLink(id, String.valueOf(codes.insertCode("4006381333931", "Cereal box")), false);
        BarcodeMethod barcode = ring(id, BarcodeMethod.class);
        assertTrue(Ui.texts(barcode).toString(), Ui.texts(barcode).contains("Cereal box"));
        // The scanned code differs from the stored one only in its last digit.
        scan(barcode, "4006381333932");
        assertFalse("a wrong code ended the task", ended(BarcodeMethod.class));
        // The code shown on the task is the one scanned to solve it.
        scan(barcode, text(barcode.findViewById(ViewIds.textCode)));
        assertTrue(ended(BarcodeMethod.class));
    }

    @Test
    public void barcodeWithoutCodesEndsAfterTheHighlightedTilesAreHit() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BarcodeMethod barcode = ring(alarm(4), BarcodeMethod.class);
        assertTrue(Ui.texts(barcode).toString(), Ui.texts(barcode).contains("No codes are set"));
        ViewGroup tiles = barcode.findViewById(ViewIds.buttonsLayout);
        // Hitting a lit tile and then an unlit one must leave the progress at zero.
        tap(highlighted(tiles, true));
        tap(highlighted(tiles, false));
        assertEquals("a wrong tile takes the hit back", 0, barcode.codesProgress.getProgress());
        // One lit hit per progress step, up to the bar's maximum, ends the task.
        for (int hit = 0; hit < barcode.codesProgress.getMax(); hit++) {
            assertFalse(ended(BarcodeMethod.class));
            tap(highlighted(tiles, true));
        }
        assertTrue(ended(BarcodeMethod.class));
    }

    /** A tile that is (or is not) lit in the highlight colour. */
    private static View highlighted(ViewGroup tiles, boolean lit) {
        // Tiles are matched by comparing their background's colour filter, through equals, with a
        // filter of this colour and mode. With lit false, the first tile whose filter differs,
        // including a tile with no filter, is returned.
        ColorFilter light = new PorterDuffColorFilter(0xFF33B5E5, PorterDuff.Mode.SRC_IN);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (light.equals(tiles.getChildAt(i).getBackground().getColorFilter()) == lit) {
                return tiles.getChildAt(i);
            }
        }
        throw new AssertionError("no tile lit " + lit);
    }

    /** Taps Scan and hands the scanner's result back to the alarm screen. */
    private void scan(BarcodeMethod barcode, String code) {
        tap(barcode.findViewById(ViewIds.buttonScan));
        // The Scan tap must have started an activity for result with the scanner's request code.
        ShadowActivity.IntentForResult scanner = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, scanner.requestCode);
        // receiveResult delivers the result to the screen's onActivityResult for the request that
        // started this intent, with the code in the SCAN_RESULT extra.
        shadowOf(screen).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        Ui.idle();
    }

    @Test
    public void shakeEndsAfterEnoughHardShaking() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Without a registered accelerometer, getDefaultSensor would find none for shakeFor to
        // send from.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ShakeMethod shake = ring(alarm(5), ShakeMethod.class);
        // gentle movement counts nothing
        shakeFor(sensors, 1.5f, 30);
        assertTrue(Ui.texts(shake).toString(), Ui.texts(shake).contains("0%"));
        assertFalse(ended(ShakeMethod.class));
        // the task counts the phone's own clock between samples: shake hard for (at most) 15 s
        shakeFor(sensors, 20f, 150);
        assertTrue(Ui.texts(shake).toString(), ended(ShakeMethod.class));
    }

    /** Accelerometer samples swinging by the given amount on each axis; a hard swing comes 100 ms after the sample before. */
    private void shakeFor(SensorManager sensors, float swing, int samples) throws InterruptedException {
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < samples && !ended(ShakeMethod.class); i++) {
            // Even samples are at rest and odd samples swing on all three axes, so each pair of
            // samples is one swing.
            float value = i % 2 == 0 ? 0 : swing;
            // The event timestamp is only the sample index; the existing comment in the test says
            // the task reads its own clock instead.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {value, value, value}).setTimestamp(i).build());
            // only the time before a swing counts
            Thread.sleep(swing > 12 && i % 2 == 0 ? 100 : 0);
        }
    }

    @Test
    public void rewriteEndsWhenTheTextIsTypedExactly() {
        RewriteMethod rewrite = ring(alarm(6), RewriteMethod.class);
        String target = text(rewrite.findViewById(ViewIds.rewriteText));
        TextView input = rewrite.findViewById(ViewIds.editText);
        // The last character is replaced by a different letter. For example, "Good morning"
        // becomes "Good mornina", one typo away from the target.
        input.setText(target.substring(0, target.length() - 1) + (target.endsWith("a") ? "b" : "a"));
        assertFalse("a typo ended the task", ended(RewriteMethod.class));
        input.setText("");
        // Characters are appended one at a time, with a check before each, so no prefix of the
        // target may end the task.
        for (char c : target.toCharArray()) {
            assertFalse(ended(RewriteMethod.class));
            input.append(String.valueOf(c));
        }
        assertTrue(ended(RewriteMethod.class));
    }

    @Test
    public void pairsEndsAfterTheAskedNumberOfRightPicks() {
        PairsMethod pairs = ring(alarm(7), PairsMethod.class);
        // set[0] and set[1] are parallel word columns from the default set, read here the same way
        // the task loads them.
        Vector[] set = PairsMethod.loadDefaultSet(screen);
        // a wrong pick does not count
        tap(box(pairs, set, false));
        later(1000);
        for (int round = 0; round < pairs.progressBar.getMax(); round++) {
            assertFalse(ended(PairsMethod.class));
            tap(box(pairs, set, true));
            later(1000);
        }
        assertTrue(ended(PairsMethod.class));
    }

    /** The shown box that is (or is not) the partner of the question word. */
    private static TextView box(PairsMethod pairs, Vector[] set, boolean partner) {
        String question = text(pairs.questionView);
        Set<String> partners = new HashSet<>();
        // The question word may sit in either column, and may appear in several rows, so every
        // word paired with it is collected as a partner.
        for (int i = 0; i < set[0].size(); i++) {
            if (question.equals(set[0].get(i))) {
                partners.add((String) set[1].get(i));
            }
            if (question.equals(set[1].get(i))) {
                partners.add((String) set[0].get(i));
            }
        }
        // The first choice box whose membership in partners equals the wanted flag is returned.
        for (TextView box : pairs.choiceViews) {
            if (partners.contains(text(box)) == partner) {
                return box;
            }
        }
        throw new AssertionError("no box for " + question);
    }

    /** The value of an expression as the task shows it: + over × and ÷, brackets, √ of the number after it. */
    static int value(String shown) {
        // Brackets and √ (turned into the token "r") are padded with spaces, so the text splits on
        // whitespace. The operators must already stand between spaces in the shown text. at is a
        // one-element array used as a shared read position.
        String[] tokens = shown.replace("(", " ( ").replace(")", " ) ").replace("\u221A", " r ").trim().split("\\s+");
        int[] at = {0};
        // For example, "2 + √9 × (1 + 1)" gives 2 + 3 × 2 = 8. The √ applies to 9 alone, and the
        // bracket is summed first.
        return sum(tokens, at);
    }

    private static int sum(String[] t, int[] at) {
        int value = product(t, at);
        while (at[0] < t.length && t[at[0]].equals("+")) {
            at[0]++;
            value += product(t, at);
        }
        return value;
    }

    private static int product(String[] t, int[] at) {
        int value = factor(t, at);
        while (at[0] < t.length && (t[at[0]].equals("\u00D7") || t[at[0]].equals("\u00F7"))) {
            boolean times = t[at[0]++].equals("\u00D7");
            int next = factor(t, at);
            // Division is Java integer division, so 7 ÷ 2 gives 3.
            value = times ? value * next : value / next;
        }
        return value;
    }

    private static int factor(String[] t, int[] at) {
        String token = t[at[0]++];
        if (token.equals("(")) {
            int value = sum(t, at);
            // This skips the closing bracket without checking it.
            at[0]++;
            return value;
        }
        if (token.equals("r")) {
            // √ takes only the next factor and rounds the root. For example, √(4 + 5) gives 3.
            return (int) Math.round(Math.sqrt(factor(t, at)));
        }
        return Integer.parseInt(token);
    }
}
