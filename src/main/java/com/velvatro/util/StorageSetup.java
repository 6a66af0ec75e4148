/*
 * Creates the app's folder on external storage, with a .nomedia file, CSV files copied from raw
 * resources and a default text file, and records success in a preference. initStorage loads
 * preferences and calls initStorageOnce. initStorageOnce runs createFileStructureInStorage only
 * while the "sdcardfiles" flag is false and sets the flag only on a true result. Both create
 * methods return false without writing when storage permission is missing or media is not mounted.
 */
package com.velvatro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Environment;

import com.soldezo.alarmclock.lib.RawIds;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.wums.PairsMethod;
import com.velvatro.permission.StoragePermission;
import com.velvatro.logger.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

// the class creates all necessary directories and files for sdcard
public class StorageSetup {
    
    public static void initStorage(Context context) {
        SharedPreferences preferences = PreferencesHelper.getPreferences(context);
        initStorageOnce(context, preferences);
    }
    
    public static void initStorageOnce(Context context, SharedPreferences preferences) {
        // A false result leaves the flag unset, so the next call tries again.
        if (!isStorageCreated(preferences)) {
            boolean result = createFileStructureInStorage(context, preferences);
            if (result) {
                setStorageCreated(preferences, true);
            }
        }
    }
    
    public static boolean isStorageCreated(SharedPreferences preferences) {
        return preferences.getBoolean("sdcardfiles", false);
    }
    
    public static void setStorageCreated(SharedPreferences preferences, boolean value) {
        // commit stores the flag synchronously before returning.
        preferences.edit().putBoolean("sdcardfiles", value).commit();
    }
    
    public static boolean createFileStructureInStorage(Context context, SharedPreferences preferences) {
        // Despite its name, this becomes true once the permission and mount checks pass and no
        // unexpected exception occurs, even if single file creations failed with IOException.
        boolean isPermissionOk = false;
        if (!StoragePermission.isStorageGranted(context)) {
            Logger.log("cant createFileStructureInStorage - no permission");
        } else {
            String state = Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(state)) {
                Logger.log("cant createFileStructureInStorage - not mounted");
            } else {
                File externalStorage = Environment.getExternalStorageDirectory();
                File mainDir = new File(externalStorage, context.getString(StringResources.app_folder));
                // The mkdirs result is not checked; if the folder is missing, the file steps below
                // fail with logged IOExceptions.
                if (!mainDir.exists()) {
                    mainDir.mkdirs();
                }
                
                // .nomedia keeps the media scanner out of the folder
                File noMediaFile = new File(mainDir, ".nomedia");
                if (!noMediaFile.exists()) {
                    try {
                        noMediaFile.createNewFile();
                    } catch (IOException e) {
                        Logger.logStackTrace(e);
                    }
                }
                
                // Its result is ignored; it repeats the permission and mount checks itself.
                createPairsTaskFiles(context, mainDir);
                
                File rewriteTextFile = null;
                try {
                    rewriteTextFile = new File(mainDir, context.getString(StringResources.rewritemethod_filepath_name));
                    // An existing file is never overwritten; only a new file receives the default
                    // text.
                    if (!rewriteTextFile.exists()) {
                        rewriteTextFile.createNewFile();
                        String textDefault = context.getString(StringResources.rewrite_task_file_text_default);
                        // The finally block closes the writer even when write throws.
                        BufferedWriter writer = new BufferedWriter(new FileWriter(rewriteTextFile)); 
                        try {
                            writer.write(textDefault);
                        } finally {
                            writer.close();
                        }
                    }
                } catch (IOException e) {
                    // An IOException is logged and the method still goes on to return true.
                    Logger.logExceptionWithDetails(e, "can't create pairs file - read only system");
                    if (rewriteTextFile != null) {
                        Logger.log("filepath: " + rewriteTextFile.getAbsolutePath());
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                    // Any other exception returns false, so initStorageOnce will retry on its next
                    // call.
                    return isPermissionOk; // permission is still ok - but we return false becasue of the exception
                }
                
                isPermissionOk = true;
            }
        }
        return isPermissionOk;
    }
    
    public static boolean createPairsTaskFiles(Context context, File parent) {
        boolean isPermissionOk = false;
        if (!StoragePermission.isStorageGranted(context)) {
            Logger.log("cant createPairsTaskFiles - no permission");
        } else {
            String state = Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(state)) {
                Logger.log("cant createPairsTaskFiles - not mounted");
            } else {
                int capitalsCount = PairsMethod.capitalsRawIds.length;
                // The array is one slot longer to append the binary resource; for example, 3
                // capital ids give 4 entries, with binary at index 3.
                int[] files = new int[capitalsCount + 1];
                System.arraycopy(PairsMethod.capitalsRawIds, 0, files, 0, capitalsCount);
                
                files[capitalsCount] = RawIds.binary;
                
                Resources res = context.getResources();
                for (int rawId : files) {
                    // Each file is named after the raw resource entry name plus ".csv".
                    String fileName = res.getResourceEntryName(rawId) + ".csv";
                    File textFile = new File(parent, fileName);
                    // Only missing files are created and filled; existing ones are left untouched.
                    if (!textFile.exists()) {
                        try {
                            textFile.createNewFile();
                            Resources resources = context.getResources();
                            DeviceUtils.copyRawResource(resources, rawId, textFile);
                        } catch (IOException e) {
                            Logger.logExceptionWithDetails(e, "can't create pairs file - read only system");
                            Logger.log("filepath: " + textFile.getAbsolutePath());
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
                // Returns true once the checks pass, regardless of how many single files failed.
                isPermissionOk = true;
            }
        }
        return isPermissionOk;
    }
}
