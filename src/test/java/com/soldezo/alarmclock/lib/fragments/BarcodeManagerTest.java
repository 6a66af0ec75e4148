/*
 * Drives the barcode manager under Robolectric, reached from an alarm's editor or from the Tasks
 * settings. Each test starts from fresh singletons and launches the main screen, with the camera
 * granted except in the refusal test. The scanner is faked by answering the started request with a
 * result intent. Results are read from BarcodeDatabase: links renders an alarm's link row as
 * codes;lock;random, and codeId looks up a stored code's id.
 */
package com.soldezo.alarmclock.lib.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import com.google.zxing.integration.android.IntentIntegrator;
import com.mobeta.android.dslv.DragSortListView;
import com.soldezo.alarmclock.Ui;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.activities.AlarmSelectionScreen;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.soldezo.alarmclock.lib.databases.BarcodeDatabase;
import com.velvatro.util.PreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BarcodeManagerTest {

    /**
     * Set by start, or directly by the refusal test, and shared by the helpers that tap and scan.
     */
    Activity a;
    View screen;

    /**
     * Each test begins from Ui.newProcess, so singletons from an earlier test are not reused.
     */
    @Before
    public void newProcess() {
        Ui.newProcess();
    }

    /** The main screen with the camera granted. */
    void start() {
        a = Ui.launch(null);
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen = a.findViewById(android.R.id.content);
    }

    /** Taps "Add code" and hands the scanned text back as the zxing scan screen does. */
    void scan(String code) {
        Ui.tap(screen, "Add code");
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // Masking keeps the low 16 bits, where Android keeps the request code of a request started
        // from a fragment; (1 << 16) | 7 masks to 7.
        assertEquals(IntentIntegrator.REQUEST_CODE, started.requestCode & 0xffff);
        // The result mimics the zxing scan screen: its action, with the scanned text and the
        // format as extras.
        Intent result = new Intent("com.google.zxing.client.android.SCAN");
        result.putExtra("SCAN_RESULT", code);
        result.putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, result);
        Ui.idle();
    }

    /** Types the text into the showing dialog's field and taps button. */
    static void answer(String text, String button) {
        View root = Ui.root(Ui.dialog());
        Ui.first(root, EditText.class).setText(text);
        Ui.tap(root, button);
    }

    static String links(long alarmId) {
        Cursor c = BarcodeDatabase.getInstance(RuntimeEnvironment.getApplication()).queryLinksForAlarm(alarmId, new String[] { "codes", "lock", "random" });
        // null when the alarm has no link row; an empty lock with random off reads as codes;;0.
        String out = c.moveToFirst() ? c.getString(0) + ";" + c.getString(1) + ";" + c.getInt(2) : null;
        c.close();
        return out;
    }

    static long codeId(String code) {
        // The code must exist, since the first row is read without a check.
        Cursor c = BarcodeDatabase.getInstance(RuntimeEnvironment.getApplication()).queryCodeByValue(code);
        c.moveToFirst();
        long id = c.getLong(c.getColumnIndex("_id"));
        c.close();
        return id;
    }

    @Test
    public void codesScannedInTheEditorAreLinkedToTheSavedAlarm() {
        start();
        Ui.tap(screen, "Add");
        Ui.tap(Ui.root(Ui.dialog()), "Modify");
        Ui.tapRow(screen, "Barcode");
        Ui.tap(screen, "Configure");
        assertTrue(Ui.texts(screen).contains("No codes yet"));

        // A scan opens a naming dialog that shows the scanned value.
        scan("4006381333931");
        assertTrue(Ui.texts(Ui.root(Ui.dialog())).contains("Code 4006381333931"));
        answer("Kitchen", "OK");
        scan("DOOR-1");
        answer("Door", "OK");
        // Two named codes give two rows, each with its link box.
        assertEquals(Ui.texts(screen).toString(), 2, Ui.all(screen, CheckBox.class).size());

        // the same value again is refused with the name it is stored under
        scan("DOOR-1");
        assertTrue(Ui.texts(Ui.root(Ui.dialog())).contains("The code DOOR-1 already exists as Door."));
        Ui.dialog().dismiss();

        // rename: tap the row, a name in use is refused, a new one is stored
        Ui.tapRow(screen, "Kitchen");
        View edit = Ui.root(Ui.dialog());
        // The name check runs as the text changes, so the refusal shows before OK is pressed.
        Ui.first(edit, EditText.class).setText("Door");
        assertTrue(Ui.texts(edit).contains("This name is already used."));
        answer("Fridge", "OK");
        assertNotNull(Ui.find(screen, "Fridge"));

        // unlink the door code with its box
        Ui.all(screen, CheckBox.class).get(1).performClick();
        Ui.idle();

        // Back leaves the manager for the editor, whose barcode row counts the linked codes.
        a.onBackPressed();
        Ui.idle();
        assertNotNull(Ui.find(screen, "Prepared codes: 1"));
        Ui.tap(screen, "Create");
        // The newest alarm is last in the full list, so moveToLast gives the id just created.
        Cursor c = AlarmDatabase.getInstance(a).queryAllAlarms(new String[] { "_id" });
        c.moveToLast();
        long alarmId = c.getLong(0);
        c.close();
        // Only the renamed first code stays linked, with no lock and random 0; links(-1) finds no
        // row.
        assertEquals(codeId("4006381333931") + ";;0", links(alarmId));
        assertNull(links(-1));
    }

    /** A quick alarm at that time from the add dialog; returns its id. */
    long quickAlarm(int hour, int minute) {
        Ui.addAlarm(a, hour, minute);
        Cursor c = AlarmDatabase.getInstance(a).queryAllAlarms(new String[] { "_id" });
        c.moveToLast();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    /** From the main list: the alarm's row, its editor, the barcode row's Configure. */
    void openManager(int row) {
        // A frame lays out the list, so getChildAt can return the row.
        Ui.frame(a.getWindow().getDecorView());
        ListView list = Ui.first(screen, ListView.class);
        // Clicking with the child view, position and id stands for a tap on that row.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        Ui.idle();
        Ui.tapRow(screen, "Barcode");
        Ui.tap(screen, "Configure");
    }

    @Test
    public void orderModeAndCopyFromAnotherAlarm() {
        start();
        long first = quickAlarm(7, 30);
        long second = quickAlarm(8, 15);
        BarcodeDatabase db = BarcodeDatabase.getInstance(a);
        long alpha = db.insertCode("A-1", "Alpha");
        long beta = db.insertCode("B-2", "Beta");
        long gamma = db.insertCode("C-3", "Gamma");
        // Links the three codes to the first alarm in the order Alpha, Beta, Gamma, joined by |,
        // with random off.
        db.insertLink(first, alpha + "|" + beta + "|" + gamma, false);

        openManager(0);
        assertEquals("[Barcodes, Info, Order, Alpha, Beta, Gamma, Copy from, Add code]", Ui.texts(screen).toString());
        Ui.tap(screen, "Order");
        // a drop of the first row below the third, as the drag list reports it
        Ui.first(screen, DragSortListView.class).moveItem(0, 2);
        // Moving position 0 to 2 turns Alpha|Beta|Gamma into Beta|Gamma|Alpha, and the new order
        // is saved at once.
        assertEquals(beta + "|" + gamma + "|" + alpha + ";;0", links(first));
        assertEquals("[Barcodes, Info, Back, Random order, Beta, Gamma, Alpha]", Ui.texts(screen).toString());
        Ui.tap(screen, "Random order");
        // random order: a tap on a row locks its code in place
        Ui.tapRow(screen, "Gamma");
        // Tapping Gamma stores its id as the lock and sets random to 1.
        assertEquals(beta + "|" + gamma + "|" + alpha + ";" + gamma + ";1", links(first));
        // back leaves the order list only
        a.onBackPressed();
        Ui.idle();
        assertEquals("[Barcodes, Info, Order, Beta, Gamma, Alpha, Copy from, Add code]", Ui.texts(screen).toString());
        Ui.tap(screen, "Order");
        Ui.frame(screen);
        // the random box, then the rows: Gamma's lock is shown again
        List<CheckBox> boxes = Ui.all(screen, CheckBox.class);
        for (int i = 0; i < 4; i++) {
            // Box 0 is the random box and box 2 is Gamma, the second row after Beta; both are
            // checked, while Beta's and Alpha's are not.
            assertEquals(i == 0 || i == 2, boxes.get(i).isChecked());
        }
        a.onBackPressed();
        Ui.idle();

        // The first back left the order list; this one leaves the manager, and Accept saves the
        // first alarm.
        a.onBackPressed();
        Ui.idle();
        Ui.tap(screen, "Accept");
        openManager(1);
        Ui.tap(screen, "Copy from");
        // The copy source is picked in AlarmSelectionScreen, built here from the intent the
        // manager started, and its result is handed back by hand.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity selection = Robolectric.buildActivity(AlarmSelectionScreen.class, pick).setup().get();
        Ui.frame(selection.getWindow().getDecorView());
        Ui.tapRow(selection.findViewById(android.R.id.content), "07:30AM");
        shadowOf(a).receiveResult(pick, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
        Ui.idle();
        // The second alarm now has the same link row as the first.
        assertEquals(links(first), links(second));
        assertEquals("[Barcodes, Info, Order, Beta, Gamma, Alpha, Copy from, Add code]", Ui.texts(screen).toString());
    }

    @Test
    public void taskSettingsKeepCodesWithoutAlarmAndDeleteAskFirst() {
        start();
        long alarm = quickAlarm(7, 30);
        BarcodeDatabase db = BarcodeDatabase.getInstance(a);
        long alpha = db.insertCode("A-1", "Alpha");
        db.insertLink(alarm, "" + alpha, false);

        Ui.tap(screen, "Menu");
        Ui.tap(screen, "Tasks");
        Ui.tapRow(screen, "Barcode");
        Ui.tapRow(screen, "Codes");
        // no alarm: nothing to link, order or copy
        assertEquals("[Barcodes, Info, Alpha, Add code]", Ui.texts(screen).toString());
        scan("B-2");
        answer("Beta", "OK");
        assertEquals("[Barcodes, Info, Alpha, Beta, Add code]", Ui.texts(screen).toString());
        assertNull(links(-11));

        // a code an alarm uses is deleted only after the alarms are named
        Ui.tapRow(screen, "Alpha");
        Ui.tap(Ui.root(Ui.dialog()), "Delete");
        View confirm = Ui.root(Ui.dialog());
        assertTrue(Ui.texts(confirm).contains("This code is used by these alarms: 07:30AM : (no description)"));
        Ui.press("Delete");
        assertEquals("[Barcodes, Info, Beta, Add code]", Ui.texts(screen).toString());
        // The code is gone from the database, not only from the list.
        assertEquals(0, db.countCodesByCode("A-1"));
        // an unused code goes at once, though the id of a code an alarm uses holds its digits
        long beta = codeId("B-2");
        // Codes are inserted until an id reaches ten times Beta's, and the alarm is linked to that
        // id alone; with Beta at 3 that id is 30. Beta must still be deleted without the confirm
        // dialog, so its digits inside 30 must not count as a use.
        for (long id = beta; id < 10 * beta; ) {
            id = db.insertCode("X-" + id, "Unlisted");
        }
        db.updateLinkCodes(alarm, "" + 10 * beta, "");
        Ui.tapRow(screen, "Beta");
        Ui.tap(Ui.root(Ui.dialog()), "Delete");
        // With both codes gone, the list shows its empty text.
        assertEquals("[Barcodes, Info, No codes yet, Add code]", Ui.texts(screen).toString());
    }

    @Test
    public void aScannerAppTakesTheScanWhenTheBuiltInOneIsOff() {
        start();
        PreferencesHelper.getPreferences(a).edit()
                .putBoolean(a.getString(StringResources.barcodemethod_buildin_scan_key), false).commit();
        ComponentName app = new ComponentName("com.example.scanner", "com.example.scanner.Scan");
        IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
        // Implicit activity intents carry the default category, so the fake scanner's filter needs
        // it to be resolved.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(app, filter);
        Ui.tap(screen, "Menu");
        Ui.tap(screen, "Tasks");
        Ui.tapRow(screen, "Barcode");
        Ui.tapRow(screen, "Codes");

        Ui.tap(screen, "Add code");
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", started.intent.getAction());
        // No component is set, so the system resolves the intent to the registered app.
        assertNull(started.intent.getComponent());
        // The result carries only the scanned text, without the format extra of the built-in path.
        Intent result = new Intent();
        result.putExtra("SCAN_RESULT", "EXT-9");
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, result);
        Ui.idle();
        assertTrue(Ui.texts(Ui.root(Ui.dialog())).contains("Code EXT-9"));
    }

    /** Answers the system's permission question with a refusal, after its explanation. */
    static void refuse(Activity a, String permission) {
        // The app's explanation dialog comes first; its OK leads to the system's request.
        Ui.press("OK");
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(permission, asked.requestedPermissions[0]);
        Ui.answer(a, false);
        // the way to the system settings is offered, and declined
        Ui.press("Cancel");
    }

    @Test
    public void aRefusedCameraLeavesTheManager() {
        a = Ui.launch(null);
        screen = a.findViewById(android.R.id.content);
        Ui.tap(screen, "Add");
        Ui.tap(Ui.root(Ui.dialog()), "Modify");
        Ui.tapRow(screen, "Barcode");
        Ui.tap(screen, "Configure");
        refuse(a, Manifest.permission.CAMERA);
        // With the camera refused, the manager closes and the new alarm's editor shows again.
        assertTrue(Ui.texts(screen).contains("New alarm"));
    }
}
