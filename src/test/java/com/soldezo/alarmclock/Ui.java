package com.soldezo.alarmclock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.soldezo.alarmclock.free.AlarmApplicationFree;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.soldezo.alarmclock.lib.databases.BarcodeDatabase;
import com.soldezo.alarmclock.lib.databases.PlaylistDatabase;
import com.soldezo.alarmclock.lib.gdpr.ConsentStore;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What a person sees and taps, for the start and the tests: texts of a view tree, a tap on a text, dialogs. */
public final class Ui {

    private Ui() {
    }

    /**
     * Starts the app as Android does: the manifest's MAIN/LAUNCHER activity with the app's own Application,
     * one drawn frame, then the start-up dialogs, each given the focus and answered as a first user who agrees
     * (every box that can be ticked without taking back another, then the last button, the one that agrees or
     * goes on).
     * What each dialog asks goes to out, when given. Returns the main screen.
     */
    public static Activity launch(PrintStream out) {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AlarmApplicationFree);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (out != null) {
            out.println("START " + launch.getComponent().getClassName());
        }
        Class<? extends Activity> launcher;
        try {
            launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        frame(activity.getWindow().getDecorView());
        String before = null;
        for (Dialog dialog = dialog(); dialog != null; dialog = dialog()) {
            // the window manager gives a shown dialog the focus; Robolectric does not
            dialog.onWindowFocusChanged(true);
            String asks = texts(root(dialog)).toString();
            if (asks.equals(before)) {
                break;
            }
            before = asks;
            agree(root(dialog));
            List<Button> buttons = all(root(dialog), Button.class);
            assertFalse("a dialog without a button: " + asks, buttons.isEmpty());
            Button last = buttons.get(buttons.size() - 1);
            if (out != null) {
                out.println("DIALOG " + asks + "\n  TAP " + last.getText());
            }
            last.performClick();
            idle();
        }
        return activity;
    }

    private static void agree(View root) {
        List<CheckBox> boxes = all(root, CheckBox.class);
        for (CheckBox box : boxes) {
            if (box.isChecked()) {
                continue;
            }
            List<CheckBox> before = new ArrayList<>();
            for (CheckBox other : boxes) {
                if (other.isChecked()) {
                    before.add(other);
                }
            }
            box.performClick();
            for (CheckBox other : before) {
                if (!other.isChecked()) {
                    // ticking this box takes back an earlier answer: keep the earlier one
                    box.performClick();
                    other.performClick();
                }
            }
        }
        Ui.idle();
    }

    /** The shown views of that type under root, in layout order. */
    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (root != null && root.isShown() && type.isInstance(root)) {
            out.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /** The first view of that type under root, shown or not, or null. */
    public static <T extends View> T any(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = any(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first shown view of that type under root, or null. */
    public static <T extends View> T first(View root, Class<T> type) {
        List<T> found = all(root, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * As in a new process: the app's singletons are forgotten, so their databases open in this test's storage
     * (Robolectric gives each test new files, but static fields outlive a test). The host's media player plays
     * any source the app hands it, as a device does (Robolectric's plays only sources it is told of).
     */
    public static void newProcess() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        try {
            for (Class<?> type : new Class<?>[] {AlarmDatabase.class, BarcodeDatabase.class, PlaylistDatabase.class,
                    ConsentStore.class}) {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what is queued on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws one frame of the view tree, as the device's screen would (Robolectric draws nothing by itself). */
    public static void frame(View root) {
        int width = Math.max(1, root.getWidth());
        int height = Math.max(1, root.getHeight());
        root.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
        idle();
    }

    /** The texts of the shown views under root, in layout order (list rows included). */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                collect(list.getAdapter().getView(i, null, list), out);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The first shown view under root whose text is exactly text, or null. */
    public static View find(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()).trim())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view with that text under root; fails when there is none. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no '" + text + "' in " + texts(root));
        }
        view.performClick();
        idle();
    }

    /** Taps the row that holds that text (its nearest ancestor that takes taps, or its item of a list); fails when there is none. */
    public static void tapRow(View root, String text) {
        View view = find(root, text);
        while (view != null && !view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view != null && view.hasOnClickListeners()) {
            view.performClick();
            idle();
            return;
        }
        // an item of a list, perhaps scrolled out of sight
        for (AdapterView<?> list : all(root, AdapterView.class)) {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View item = list.getAdapter().getView(i, null, list);
                if (find(item, text) != null) {
                    list.performItemClick(item, i, list.getItemIdAtPosition(i));
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no row '" + text + "' in " + texts(root));
    }

    /** A new alarm at that time from the main screen's Add dialog, created at once. */
    public static void addAlarm(Activity main, int hour, int minute) {
        View screen = main.findViewById(android.R.id.content);
        tap(screen, "Add");
        TimePicker picker = any(root(dialog()), TimePicker.class);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        tap(root(dialog()), "Create");
    }

    /** Taps the button with that text of the dialog shown last; fails when there is none. */
    public static void press(String button) {
        for (Button shown : all(root(dialog()), Button.class)) {
            if (shown.getText().toString().equals(button)) {
                shown.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button '" + button + "' in " + texts(root(dialog())));
    }

    /** The person's answer to the permission request the activity made last, delivered as Android delivers it. */
    public static void answer(Activity activity, boolean grant) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? 0 : -1);
        Intent result = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, result);
        idle();
    }

    /** The dialog shown last that is still showing, or null. */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    public static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }
}
