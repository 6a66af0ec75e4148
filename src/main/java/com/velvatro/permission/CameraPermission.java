/*
 * Runs the camera permission flow with camera titles and texts and the default final-deny text. No
 * granted callback is passed, so a grant runs nothing here. The listener is told only when a
 * denied flow ends.
 */
package com.velvatro.permission;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.soldezo.alarmclock.lib.StringResources;

public class CameraPermission extends PermissionRequest {

    static final PermissionType type = PermissionType.CAMERA;

    public static boolean isCameraGranted(Context context) {
        return PermissionUtils.hasPermission(context, type);
    }

    public CameraPermission(Fragment fragment, PermissionCallback listener) {
        super(fragment, type, null);
        // Set after super returns, which is still before any dialog can be shown.
        this.listener = listener;
    }

    @Override
    protected void setFirstTitle() {
        firstTitleRes = StringResources.perm_camera_title;
    }

    @Override
    protected void setFirstInfo() {
        firstInfoRes = StringResources.perm_camera_first_info;
    }

    @Override
    protected void setSecondTitle() {
        secondTitleRes = StringResources.important;
    }

    @Override
    protected void setSecondInfo() {
        secondInfoRes = StringResources.perm_camera_second_info;
    }

    @Override
    protected void setFinalDenyTitle() {
        finalDenyTitleRes = StringResources.perm_camera_title;
    }
}
