/*
 * Runs the storage permission flow with music-specific info texts and remembers in preferences
 * that the flow was started. StoragePermission supplies the titles and the storage setup after a
 * grant.
 */
package com.velvatro.permission;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.util.PreferencesHelper;

import java.util.concurrent.Callable;

/**
 * Shows permission dialogs with corresponding information
 * prior to asking for the storage permission for music.
 */
public class MusicPermission extends StoragePermission {

    /**
     * Key of the asked-flag; wasMusicAsked reads the same preferences that markMusicAsked writes.
     */
    private static String PREF_KEY = "perm_asked_music";

    public MusicPermission(Fragment fragment, Callable callable) {
        super(fragment, callable);
    }

    @Override
    protected void setFirstInfo() {
        firstInfoRes = StringResources.perm_storage_music_first_info;
    }

    @Override
    protected void setSecondInfo() {
        secondInfoRes = StringResources.perm_storage_music_second_info;
    }

    @Override
    protected void setFinalDenyInfo() {
        finalDenyInfoRes = StringResources.perm_storage_music_final_deny_info;
    }

    public static boolean wasMusicAsked(Context context) {
        SharedPreferences prefs = PreferencesHelper.getPreferences(context);
        return prefs.getBoolean(PREF_KEY, false);
    }

    public void markMusicAsked() {
        Context context = this.context;
        SharedPreferences prefs = PreferencesHelper.getPreferences(context);
        // commit writes synchronously, so the flag is stored before the dialog appears.
        prefs.edit().putBoolean(PREF_KEY, true).commit();
    }

    @Override
    public void showFirstDialog() {
        // Marked before showing, so the flag is set even if the user then denies or dismisses.
        markMusicAsked();
        super.showFirstDialog();
    }
}
