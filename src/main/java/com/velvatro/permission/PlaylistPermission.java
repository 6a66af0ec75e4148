/*
 * Runs the storage permission flow with playlist-specific info texts and a listener that is
 * notified when a denied flow ends.
 */
package com.velvatro.permission;

import android.support.v4.app.Fragment;

import com.soldezo.alarmclock.lib.StringResources;

import java.util.concurrent.Callable;

public class PlaylistPermission extends StoragePermission {

    public PlaylistPermission(Fragment fragment, Callable callable, PermissionCallback listener) {
        super(fragment, callable);
        // Set after super has already run initMessages; the listener is first needed only once
        // results arrive.
        this.listener = listener;
    }

    @Override
    protected void setFirstInfo() {
        firstInfoRes = StringResources.perm_storage_playlists_first_info;
    }

    @Override
    protected void setSecondInfo() {
        secondInfoRes = StringResources.perm_storage_playlists_second_info;
    }

    @Override
    protected void setFinalDenyInfo() {
        finalDenyInfoRes = StringResources.perm_storage_playlists_final_deny_info;
    }
}
