/*
 * Extends the ZXing IntentIntegrator so that scans open BarcodeScanActivity with extra options for
 * alarm use. The setters only store options, and createScanIntent turns each stored option into an
 * intent extra. startActivityForResult sends the scan request through a fragment when one was
 * given and through the activity otherwise. parseResult passes the reply to the library's own
 * parser.
 */
package com.soldezo.alarmclock.lib.barcode;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.soldezo.alarmclock.lib.activities.BarcodeScanActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class BarcodeScanIntegrator extends IntentIntegrator {
    /**
     * Camera light during the scan: LIGHT_AUTO turns the torch on and off with the ambient light.
     */
    public enum LightSetting {
        LIGHT_AUTO
    }

    private Fragment supportFragment;
    private LightSetting lightSetting;
    private boolean runByAlarm;
    private boolean quitBlock;
    private boolean hideScreenLock;

    public BarcodeScanIntegrator(Activity activity) {
        super(activity);
    }

    @Override
    protected Class getDefaultCaptureActivity() {
        // Makes the scan intents built by the base class target BarcodeScanActivity.
        return BarcodeScanActivity.class;
    }

    public static BarcodeScanIntegrator fromFragment(Fragment supportFragment) {
        BarcodeScanIntegrator integrator = new BarcodeScanIntegrator(supportFragment.getActivity());
        // The scan is started from the fragment rather than from the activity, so the result
        // reaches the fragment's onActivityResult.
        integrator.supportFragment = supportFragment;
        return integrator;
    }

    public static IntentResult parseResult(int requestCode, int resultCode, Intent intent) {
        return IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
    }

    public void setRunByAlarm(boolean runByAlarm) {
        this.runByAlarm = runByAlarm;
    }

    public void setQuitBlock(boolean quitBlock) {
        this.quitBlock = quitBlock;
    }

    public void setHideScreenLock(boolean hideScreenLock) {
        this.hideScreenLock = hideScreenLock;
    }

    public void setLightSettings(LightSetting lightSetting) {
        this.lightSetting = lightSetting;
    }

    @Override
    protected void startActivityForResult(Intent intent, int code) {
        // With a fragment set by fromFragment, the fragment launches the scan; otherwise the base
        // class starts it from the activity.
        if (supportFragment != null) {
            supportFragment.startActivityForResult(intent, code);
        } else {
            super.startActivityForResult(intent, code);
        }
    }

    @Override
    public Intent createScanIntent() {
        Intent intent = super.createScanIntent();
        // Each flag is written only when true, and the light setting only when one was set, under
        // its enum name, so an unset option adds no extra to the intent.
        if (runByAlarm) {
            intent.putExtra("RUN_BY_ALARM", true);
        }
        if (quitBlock) {
            intent.putExtra("QUIT_BLOCK", true);
        }
        if (hideScreenLock) {
            intent.putExtra("HIDE_SCREENLOCK", true);
        }
        if (lightSetting != null) {
            intent.putExtra("LIGHT_SETTING", lightSetting.name());
        }
        return intent;
    }

}
