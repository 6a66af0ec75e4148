/*
 * Drives a runtime-permission request as a short dialog flow. An explanation dialog comes first,
 * and its dismissal triggers the system prompt. On denial the flow shows either a second
 * explanation and another prompt or, when the system would no longer show rationale, a dialog
 * offering the app settings. Subclasses only fill the resource-id fields through the abstract
 * setters the constructor calls. The hosting fragment forwards results to onPermissionsResult; a
 * grant runs the granted callback, and the end of a denied flow notifies the listener.
 */
package com.velvatro.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.fragments.BaseFragment;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.logger.Logger;

import java.util.concurrent.Callable;

/**
 * Shows permission dialogs with corresponding information
 * prior to asking for a permission.
 */
public abstract class PermissionRequest implements BaseFragment.OnRequestPermissionsResultListener {

    PermissionType permissionType;

    Context context;
    Fragment fragment;
    Callable grantedCallback;
    PermissionCallback listener;

    boolean rationaleShown = false;
    /**
     * Set once the second explanation has been shown; a further denial then ends the flow instead
     * of explaining again.
     */
    boolean secondDialogShown = false;

    final int cancelBtnRes = StringResources.btn_cancel,
            defaultFinalDenyRes = StringResources.perm_final_deny_info,
            okBtnRes = StringResources.btn_ok;

    int firstTitleRes,
            firstInfoRes,
            secondTitleRes,
            secondInfoRes,
            finalDenyTitleRes,
            finalDenyInfoRes;

    protected abstract void setFirstTitle();

    protected abstract void setFirstInfo();

    protected abstract void setSecondTitle();

    protected abstract void setSecondInfo();

    protected abstract void setFinalDenyTitle();

    protected void setFinalDenyInfo() {
        finalDenyInfoRes = defaultFinalDenyRes;
    }

    /**
     * The fragment must be attached when the request is built, because getActivity() supplies the
     * context. initMessages runs inside this constructor, before any subclass constructor body, so
     * the setters must not read subclass fields.
     */
    public PermissionRequest(Fragment fragment, PermissionType permissionType, Callable grantedCallback) {
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.permissionType = permissionType;
        this.grantedCallback = grantedCallback;
        initMessages();
    }

    private void initMessages() {
        setFirstTitle();
        setFirstInfo();
        setSecondTitle();
        setSecondInfo();
        setFinalDenyTitle();
        setFinalDenyInfo();
    }

    /**
     * Each call clears secondDialogShown, so a new request may show the second explanation once
     * more. While rationaleShown is false the flow starts with the explanation dialog.
     */
    public void requestPermission() {
        secondDialogShown = false;
        if (!rationaleShown) {
            showFirstDialog();
        } else {
            requestSystemPermission();
        }
    }

    protected void showFirstDialog() {
        showDialog(firstTitleRes, firstInfoRes);
    }

    protected void showSecondDialog() {
        secondDialogShown = true;
        showDialog(secondTitleRes, secondInfoRes);
    }

    /**
     * However the dialog closes, ShowDialogDismissListener then asks the system for the
     * permission.
     */
    private void showDialog(int titleRes, int infoRes) {
        Context context = this.context;
        ButtonDialog dialog = DialogFactory.showTitledResDialog(context, titleRes, infoRes);
        dialog.setOnDismissListener(new ShowDialogDismissListener(this));
        dialog.show();
    }

    /**
     * The answer arrives later in the fragment's permission result and is routed here by request
     * code.
     */
    final void requestSystemPermission() {
        PermissionUtils.requestPermission(fragment, permissionType);
    }

    final void openAppSettings() {
        Uri packageName = Uri.fromParts("package", context.getPackageName(), null);

        Intent app_settings = new Intent();
        app_settings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        app_settings.setData(packageName);

        context.startActivity(app_settings);
    }

    public boolean matchesRequestCode(int requestCode) {
        return PermissionUtils.matchesRequestCode(permissionType, requestCode);
    }

    /**
     * Returns whether the code belongs to this request, so the caller can tell whether it was
     * handled. Exceptions from handling the result, including those from the granted callback, are
     * logged and not rethrown.
     */
    @Override
    public boolean onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean matches = matchesRequestCode(requestCode);
        if (matches) {
            try {
                handlePermissionResult(permissions, grantResults);
            } catch (Exception e) {
                Logger.logStackTrace(e);
            }
        }
        return matches;
    }

    public void handlePermissionResult(String[] permissions, int[] grantResults) throws Exception {
        // Only the first result is checked, and 0 equals PackageManager.PERMISSION_GRANTED. An
        // empty array throws here, and onPermissionsResult only logs it.
        if ((grantResults != null) && (grantResults[0] == 0)) {
            onPermissionGranted();
        } else {
            handleDenied();
        }
    }

    protected void onPermissionGranted() throws Exception {
        if (grantedCallback != null) {
            grantedCallback.call();
        }
    }

    private void handleDenied() {
        // After the second explanation, a denial ends the flow. Otherwise the settings dialog is
        // offered when the system would not show rationale, and the second explanation is shown
        // when it would.
        if (secondDialogShown) {
            notifyListener();
        } else {
            if (isPermissionMissing()) {
                showSettingsDialog();
            } else {
                showSecondDialog();
            }
        }
    }

    protected PermissionRequest notifyListener() {
        if (listener != null) {
            listener.onComplete();
        }
        return this;
    }

    private void showSettingsDialog() {
        final Context context = this.context;
        // Button 0 opens the app settings, and dismissal by any button notifies the listener, so
        // the flow ends either way.
        ButtonDialog dialog = DialogFactory.showDialogWithButtons(context, finalDenyTitleRes, finalDenyInfoRes, okBtnRes, cancelBtnRes, new SettingsButtonListener(this));
        dialog.setOnDismissListener(new ResultOnDismissListener(this));
        dialog.show();
    }

    private boolean isPermissionMissing() {
        return !PermissionUtils.shouldShowRationale(fragment, permissionType);
    }


    public PermissionRequest setGrantedCallback(Callable callback) {
        grantedCallback = callback;
        return this;
    }

    public PermissionRequest setListener(PermissionCallback listener) {
        this.listener = listener;
        return this;
    }
}
