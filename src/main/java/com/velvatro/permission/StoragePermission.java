/*
 * Runs the storage permission flow with storage titles and texts; MusicPermission and
 * PlaylistPermission replace only the info texts. After a grant it runs the granted callback and
 * then StorageSetup.initStorage.
 */
package com.velvatro.permission;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.util.StorageSetup;

import java.util.concurrent.Callable;

/**
 * Shows permission dialogs with corresponding information
 * prior to asking for the storage permission.
 */
public class StoragePermission extends PermissionRequest {

    static final PermissionType type = PermissionType.STORAGE;

    /**
     * Always true below API 23, since PermissionUtils.hasPermission does not ask the system there.
     */
    public static boolean isStorageGranted(Context context) {
        return PermissionUtils.hasPermission(context, type);
    }

    public StoragePermission(Fragment fragment, Callable callable) {
        super(fragment, type, callable);
    }

    @Override
    protected void setFirstTitle() {
        firstTitleRes = StringResources.perm_storage_title;
    }

    @Override
    protected void setFirstInfo() {
        firstInfoRes = StringResources.perm_storage_first_info;
    }

    @Override
    protected void setSecondTitle() {
        secondTitleRes = StringResources.important;
    }

    @Override
    protected void setSecondInfo() {
        secondInfoRes = StringResources.perm_storage_second_info;
    }

    @Override
    protected void setFinalDenyTitle() {
        finalDenyTitleRes = StringResources.perm_storage_title;
    }

    @Override
    protected void onPermissionGranted() throws Exception {
        // The callback runs first. If it throws, initStorage is skipped and onPermissionsResult
        // only logs the error.
        super.onPermissionGranted();
        StorageSetup.initStorage(context);
    }
}
