/*
 * Shows a practice run of one wake-up task, chosen by the index stored under the METHOD_ID
 * argument. onCreate keeps the arguments, the 24-hour preference and the saved bundle.
 * onCreateView then inflates the alarm-screen layout, sets up the clock and description, adds the
 * task icon and the task view, and restores the task's state from that kept bundle. Fragment
 * lifecycle calls (start, stop, save, activity results, view destruction) are passed on to the
 * task view. The task's WUMListener callbacks either launch activities for it or pop this fragment
 * off the back stack when the task finishes.
 */
package com.soldezo.alarmclock.lib.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.ColorResourceIds;
import com.soldezo.alarmclock.lib.DimenResourceIds;
import com.soldezo.alarmclock.lib.LayoutIds;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.ViewIds;
import com.soldezo.alarmclock.lib.wums.BarcodeMethod;
import com.soldezo.alarmclock.lib.wums.MathMethod;
import com.soldezo.alarmclock.lib.wums.MemoryMethod;
import com.soldezo.alarmclock.lib.wums.OrderMethod;
import com.soldezo.alarmclock.lib.wums.PairsMethod;
import com.soldezo.alarmclock.lib.wums.RepeatMethod;
import com.soldezo.alarmclock.lib.wums.RewriteMethod;
import com.soldezo.alarmclock.lib.wums.ShakeMethod;
import com.soldezo.alarmclock.lib.wums.WUMConstants;
import com.soldezo.alarmclock.lib.wums.WakeUpMethod;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.tracking.TrackingHub;
import com.velvatro.util.FontLoader;
import com.velvatro.util.PreferencesHelper;
import com.velvatro.logger.Logger;
import com.velvatro.views.DigitalClock;

public class WUMTestFragment extends BaseFragment implements WakeUpMethod.WUMListener {

    /**
     * Bundle key under which callers store the task index. It is read again in showMethodInfo, so
     * the icon, the task view and the info text all follow the same index.
     */
    public static String methodId = "METHOD_ID";
    Context context;
    /**
     * Kept from onCreate so onCreateView can restore the task's state only after the task view has
     * been built.
     */
    Bundle savedInstanceState;
    /**
     * Current task view, null until addMethodView gets past its switch; every lifecycle forward
     * checks for null.
     */
    WakeUpMethod wakeUpMethod;
    LinearLayout rootView, methodsContainer;
    private Bundle arguments;
    private Typeface typeface;
    private boolean use24hMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            this.context = getActivity();
            Logger.log("WUMTestScreen create");
            arguments = getArguments();
            // A missing preference defaults to false, so the clock shows 12-hour time unless the
            // user chose otherwise.
            use24hMode = PreferencesHelper.getPreferences(context).getBoolean(
                    getString(StringResources.time_format_key), false);
            this.savedInstanceState = savedInstanceState;
            // When tracking is enabled globally, the fragment's tracker is switched off with
            // setTracking(false) for this screen.
            if (TrackingHub.isEnabled()) {
                getTracker().setTracking(false);
            }

        } catch (Exception e) {
            // Failures are only logged; for example, if arguments stays null, addMethodView later
            // throws and logs instead of building a task.
            Logger.logExceptionDetails(e, "WUMTestScreen onCreate");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater.inflate(LayoutIds.alarm_screen, container, false);

        // Must run before addMethodView, which relies on methodsContainer being found here.
        initViews();

        addMethodView();
        // restores from the bundle kept in onCreate, not from this method's parameter
        if (wakeUpMethod != null && this.savedInstanceState != null) {
            wakeUpMethod.restoreState(this.savedInstanceState);
        }
        return rootView;
    }

    private void initViews() {
        typeface = FontLoader.getTypeface(context, FontLoader.defaultFontIndex);
        methodsContainer = (LinearLayout) rootView.findViewById(ViewIds.methodsLayout);
        DigitalClock clock = (DigitalClock) rootView.findViewById(ViewIds.time);
        clock.setIs24hMode(use24hMode);
        clock.setTypeface(typeface);

        TextView txtView = (TextView) rootView.findViewById(ViewIds.desc);
        txtView.setTypeface(typeface);
        txtView.setText(StringResources.wums_test_description);
        rootView.findViewById(ViewIds.bMethodInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMethodInfo();
            }
        });
        // The alarm-screen layout is reused here, so its motivational bar is hidden.
        rootView.findViewById(ViewIds.motivationalBar).setVisibility(View.GONE);
    }

    private void addMethodView() {
        try {
            // Cleared first so that a rebuilt view does not stack a second icon.
            methodsContainer.removeAllViews();

            // The index selects both taskIds[index] for the icon and the task class in the switch
            // below; for example, 4 gives the icon at taskIds[4] and a BarcodeMethod.
            int methodIdx = arguments.getInt(methodId);
            int maxSize = getResources().getDimensionPixelSize(
                    DimenResourceIds.alarm_on_screen_wum_icon_size);
            ImageView imgView = new ImageView(context);
            imgView.setImageResource(WUMConstants.taskIds[methodIdx]);
            imgView.setAdjustViewBounds(true);
            // With adjustViewBounds on, capping the width at the dimension resource keeps the
            // icon's aspect ratio.
            imgView.setMaxWidth(maxSize);
            imgView.setPadding(0, 0, 10, 0);
            int color = getResources().getColor(ColorResourceIds.alarm_wums_icons);
            // SRC_ATOP paints the colour only over the drawable's opaque pixels, so the icon keeps
            // its shape but takes the theme colour.
            imgView.getDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
            methodsContainer.addView(imgView);

            // Maps indexes 0 to 7 to task classes; the Math and Repeat tasks take an extra null
            // argument.
            switch (methodIdx) {
                case 0:
                    wakeUpMethod = new MathMethod(getActivity(), this, null, arguments);
                    break;
                case 1:
                    wakeUpMethod = new MemoryMethod(getActivity(), this, arguments);
                    break;
                case 2:
                    wakeUpMethod = new OrderMethod(getActivity(), this, arguments);
                    break;
                case 3:
                    wakeUpMethod = new RepeatMethod(getActivity(), this, null, arguments);
                    break;
                case 4:
                    // Writes "smooth" into the fragment's own arguments bundle before the barcode
                    // task reads it, and that task is also given this fragment through
                    // setSupportFragment.
                    arguments.putBoolean("smooth",true);
                    wakeUpMethod = new BarcodeMethod(getActivity(), this, arguments);
                    ((BarcodeMethod) wakeUpMethod).setSupportFragment(this);
                    break;
                case 5:
                    wakeUpMethod = new ShakeMethod(getActivity(), this, arguments);
                    break;
                case 6:
                    wakeUpMethod = new RewriteMethod(getActivity(), this, arguments);
                    break;
                case 7:
                    wakeUpMethod = new PairsMethod(getActivity(), this, arguments);
                    break;
            }
            // The task view goes into rootView after its existing children, not into
            // methodsContainer, and onShown runs only once it is attached.
            rootView.addView(wakeUpMethod);
            wakeUpMethod.onShown();
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
    }

    final void showMethodInfo() {
        // Reads the info text from the same index as the task; the task is paused while the dialog
        // is up.
        DialogFactory.showDualResDialog(getActivity(), WUMConstants.taskInfos[arguments.getInt
                (methodId)],20).show();
        if (wakeUpMethod != null)
            wakeUpMethod.onPause();
    }

    @Override
    public void onStart() {
        // Fullscreen is set on the whole activity window while this fragment is started, and
        // onStop clears it again.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (wakeUpMethod != null) {
            wakeUpMethod.onStart();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (wakeUpMethod != null) {
            wakeUpMethod.onStop();
        }
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The task writes into the same bundle that onCreate later keeps for restoring in
        // onCreateView.
        super.onSaveInstanceState(outState);
        if (wakeUpMethod != null) {
            wakeUpMethod.saveState(outState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (wakeUpMethod != null) {
            wakeUpMethod.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFinish() {
        // When the practice task completes, this fragment is popped off the back stack; onResult
        // ignores return codes.
        popBackStack();
    }

    @Override
    public void onDestroyView() {
        if (wakeUpMethod != null) {
            // The task is torn down with the view; the next onCreateView builds a fresh one.
            wakeUpMethod.onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onResult(int returnCode) {
    }

    @Override
    public void onIntentResult(Intent intent, int resultCode) {
        // The task's code is used as the request code, and the result comes back through
        // onActivityResult to the task.
        startActivityForResult(intent, resultCode);
    }
}
