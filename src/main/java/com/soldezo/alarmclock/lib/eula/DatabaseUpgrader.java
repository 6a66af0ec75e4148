/*
 * Brings stored preferences and the alarm, barcode-link and playlist databases up to the current
 * data layout, given the version recorded before an update. upgrade picks the work. A fresh
 * install (0) only writes default preferences. Versions 1 to 64 wipe alarms and codes and report
 * 4096. Versions 65 through 82 run a chain of fall-through migration steps and then turn off tasks
 * whose camera or storage permission is missing. Each step walks cursor rows, rewrites fields one
 * row at a time and commits its own preference edits. The class also holds helpers that build the
 * default alarm column values and import playlists from the media store or from an M3U file.
 */
package com.soldezo.alarmclock.lib.eula;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Pair;

import com.soldezo.alarmclock.lib.AlarmData;
import com.soldezo.alarmclock.lib.AlarmPrefs;
import com.soldezo.alarmclock.lib.AppVariant;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.soldezo.alarmclock.lib.databases.BarcodeDatabase;
import com.soldezo.alarmclock.lib.databases.PlaylistDatabase;
import com.soldezo.alarmclock.lib.wums.WUMConstants;
import com.velvatro.logger.Logger;
import com.velvatro.media.AudioUtils;
import com.velvatro.permission.CameraPermission;
import com.velvatro.permission.StoragePermission;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.NotificationHelper;
import com.velvatro.util.VersionCheck;
import com.velvatro.util.StorageSetup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

public class DatabaseUpgrader
{
  public final static int changesTextResId =
    StringResources.changes_text_quick_fix;

  /**
   * Returns 0 except when the old version is nonzero and below 65, where 4096 is returned after
   * alarms and barcodes are wiped; version 89 and a fresh install skip the migration chain
   * entirely.
   */
  public static int upgrade(
    Context context,
    SharedPreferences sp,
    AlarmDatabase adb,
    int oldVer)
  {
    int updaterResult = 0;
    // Nothing is migrated when the stored version is already 89.
    if( oldVer != 89 )
    {
      Logger.log("UPDATING FROM "+oldVer);
      if( oldVer == 0 )
      {
        // migrate old preferences
        migratePreferences(context, sp, true);
      }
      else
      {
        // Data this old is not migrated: alarms and codes are cleared and, since no case below
        // matches, the default branch returns the 4096 flag without reaching the permission check
        // after the switch.
        if( oldVer <= 64 )
        {
          updaterResult = 4096;
          adb.deleteAllAlarms();
          BarcodeDatabase.getInstance(context).deleteAllCodes();
        }
        // each step falls through to the steps of newer versions
        switch( oldVer )
        {
        case 65:
        case 66:
          migrateSleeperVolume(context, sp);
        case 67:
          stripLeadingPipes(context, sp);
        case 68:
          cleanupAlarmRecords(context, sp);
        case 69:
        case 70:
        case 71:
        case 72:
          disableNotificationsPref(context, sp);
        case 73:
        case 74:
        case 75:
          migrateAcceptanceAndSkips(context, sp);
        case 76:
          migratePlaylists(context, sp);
          // After the playlist step the chain leaves the switch, so the permission check after it
          // still runs; versions 77 to 82 go straight to that check.
          break;
        case 77:
        case 78:
        case 79:
        case 80:
        case 81:
        case 82:
          break;
        // Versions 83 to 88, those above 89 and those below 65 return here, so they skip
        // disableBarcodeTask.
        default:
          return updaterResult;
        }
        disableBarcodeTask(context, sp);
      }
    }
    return updaterResult;
  }

  /**
   * Turns off task settings whose permission is not granted, checked separately for storage and
   * camera; preference changes collect in one editor committed at the end, while alarm rows are
   * written directly to the database.
   */
  private static void disableBarcodeTask(
    Context context,
    SharedPreferences sp)
  {
    // disable barcodetasks
    SharedPreferences.Editor spe = sp.edit();

    if( !StoragePermission.isStorageGranted(context) )
    {
      // disable rewrite task file use
      String prefKey = context
       .getString(
        StringResources.rewritemethod_file_use_key);
      String writerPref;
      // Each task preference has three numbered slots (suffix 0 to 2), e.g. the key followed by
      // "1".
      for( int i = 0; i < 3; ++i )
      {
        writerPref = prefKey+i;
        if( sp.getBoolean(writerPref, false) )
        {
          spe.putBoolean(writerPref, false);
        }
      }
      // disable pairstask with custom files
      prefKey = context
       .getString(StringResources.pairsmethod_set_key);
      String customPref = context
       .getString(
        StringResources.pairsmethod_set_id_custom);
      String fileSetPref;
      for( int i = 0; i < 3; ++i )
      {
        fileSetPref = prefKey+i;
        // A slot pointing at the custom file set falls back to set "0"; a missing slot reads as
        // empty and stays unchanged.
        if( sp.getString(fileSetPref, "").equals(customPref) )
        {
          spe.putString(fileSetPref, "0");
        }
      }
    }
    if( !CameraPermission.isCameraGranted(context) )
    {
      // disable barcode task
      AlarmDatabase adb;
      try
      {
        adb = AlarmDatabase.getInstance(context);
        Cursor c = adb.queryAllAlarms(new String[]{
         "_id", "methods"});
        c.moveToFirst();
        long alarmId;
        String methods, updatedMethods;
        while( !c.isAfterLast() )
        {
          methods = c.getString(1);
          // Character 4 of the methods string is treated as the barcode task flag and set to '0',
          // e.g. "11011000" becomes "11010000"; other characters are kept.
          if( methods.charAt(4) == '1' )
          {
            updatedMethods = methods.substring(0, 4)+"0"
             +methods.substring(5);
            Logger.log("Disabled BarcodeTask. "+methods+"->"
             +updatedMethods);
            alarmId = c.getLong(0);
            adb.updateAlarmField(alarmId, "methods",
             updatedMethods);
          }
          c.moveToNext();
        }
        c.close();
      }
      catch( Exception e )
      {
        // Any failure stops the alarm scan, but the preference edits made above are still
        // committed below.
        Logger.logException(e);
      }
    }
    spe.commit();
  }

  /**
   * Runs two stages, each in its own try so that a failure in one still lets the other run; both
   * share the editor committed at the end.
   */
  private static void migratePlaylists(
    Context context,
    SharedPreferences sp)
  {
    SharedPreferences.Editor spe = sp.edit();
    AlarmDatabase adb = AlarmDatabase.getInstance(context);
    // turn the "true"/"false" flag of sound and snooze entries
    // into "1"/"0"
    try
    {
      String[] fields = new String[]{
       "sound", "snooze"};
      Cursor alarmsCursor;
      String oldSt;
      boolean changeValue;
      String[] parts;
      for( String field : fields )
      {
        alarmsCursor = adb.queryAllAlarms(new String[]{
         "_id", field});
        alarmsCursor.moveToFirst();
        while( !alarmsCursor.isAfterLast() )
        {
          oldSt = alarmsCursor.getString(1);
          // Entries are pipe-separated with at least five fields and the flag in field 2; an entry
          // that splits into fewer parts throws and ends this stage.
          parts = oldSt.split("\\|");
          changeValue = false;
          if( parts[2].equals("true") )
          {
            parts[2] = "1";
            changeValue = true;
          }
          else if( parts[2].equals("false") )
          {
            parts[2] = "0";
            changeValue = true;
          }
          // Only rows still holding the old textual flag are rewritten, so running this step again
          // changes nothing more.
          if( changeValue )
          {
            String newSt = AudioUtils.encodeEntry(
             parts[0], parts[1], parts[2], parts[3],
             parts[4]);
            long rowId = alarmsCursor.getLong(0);
            adb.updateAlarmField(rowId, field, newSt);
            Logger.log(field+" changed: "+oldSt+"\nto: "
             +newSt);
          }
          alarmsCursor.moveToNext();
        }
        alarmsCursor.close();
      }
      // migrate "Awake sound"
      String sat = context.getString(StringResources.awake_music_key);
      // The fallback "0||0|5|0" splits into five parts with flag "0", so a missing preference is
      // left unwritten.
      oldSt = sp.getString(sat, "0||0|5|0");
      changeValue = false;
      parts = oldSt.split("\\|");
      if( parts[2].equals("true") )
      {
        parts[2] = "1";
        changeValue = true;
      }
      else if( parts[2].equals("false") )
      {
        parts[2] = "0";
        changeValue = true;
      }
      if( changeValue )
      {
        String newSt = AudioUtils.encodeEntry(parts[0],
         parts[1], parts[2], parts[3], parts[4]);
        spe.putString(sat, newSt);
        Logger.log("AM changed: "+oldSt+"\nto: "+newSt);
      }
    }
    catch( Exception e )
    {
      Logger.logExceptionWithDetails(e, "updating playlists 330");
    }
    // associate the pairstask set preference with the
    // "Capitals" file
    try
    {
      // Pairs slots are mapped only when external storage is mounted; otherwise all three slots
      // reset to set "0".
      String state = Environment.getExternalStorageState();
      String prefKey = context
       .getString(StringResources.pairsmethod_set_key);
      int id;
      if( Environment.MEDIA_MOUNTED.equals(state) )
      {
        File folder = new File(Environment
         .getExternalStorageDirectory(), context
         .getString(StringResources.app_folder));
        String capitalsPath = folder.getPath()+"/Capitals.csv";
        String setSt;
        String prefFilePath = context.getString(
         StringResources.pairsmethod_filepath_key);
        String periodicFileSet = context.getString(
         StringResources.pairsmethod_set_id_custom);
        String filePath;
        for( id = 0; id < 3; ++id )
        {
          // A slot with no stored path counts as using the Capitals file and gets the built-in set
          // "0"; any other path selects the custom set.
          filePath = sp.getString(prefFilePath+id,
           capitalsPath);
          if( filePath.equals(capitalsPath) )
          {
            setSt = "0";
          }
          else
          {
            setSt = periodicFileSet;
          }
          spe.putString(prefKey+id, setSt);
        }
        // The app folder is created before the pairs task files are written into it.
        if( !folder.exists() )
        {
          folder.mkdirs();
        }
        StorageSetup.createPairsTaskFiles(context, folder);
      }
      else
      {
        for( id = 0; id < 3; ++id )
        {
          spe.putString(prefKey+id, "0");
        }
      }
    }
    catch( Exception e )
    {
      Logger.logExceptionWithDetails(e, "updating pairstask 330");
    }
    spe.commit();
  }

  /**
   * Turns the older eula and privacy flags into one accepted policy version, shifts stored skip
   * times and, before Lollipop, carries over the alarm icon setting.
   */
  private static void migrateAcceptanceAndSkips(
    Context context,
    SharedPreferences sp)
  {
    // Trace: ppOk true keeps 75. Otherwise the regular variant gives 71 for eulaOk, 62 when the
    // eula was only shown and 0 for neither; the old-policy variant gives 62 for both of the first
    // two cases.
    int acceptedVer = 75;
    SharedPreferences.Editor spe = sp.edit();
    AlarmDatabase adb = AlarmDatabase.getInstance(context);
    spe.putBoolean("first_run_shown", true);
    boolean eulaShown = sp.getBoolean("eula", false);
    boolean eulaOk = sp.getBoolean("eulaOk", false);
    boolean ppOk = sp.getBoolean("ppOk", false);
    // derive the accepted version from the old acceptance flags
    if( AppVariant.usesOldPolicyVersion )
    {
      if( !ppOk )
      {
        acceptedVer = eulaOk ? 62 : eulaShown ? 62 : 0;
      }
    }
    else if( !ppOk )
    {
      acceptedVer = eulaOk ? 71 : eulaShown ? 62 : 0;
    }
    spe.putInt("pp_ver_accepted", acceptedVer);
    // move stored skip times one second back
    Cursor acurs = adb.queryAlarms(new String[]{"_id", "skips"},
     "skips<>0");
    // The query selects only alarms with a nonzero skip time; a null cursor skips this step.
    if( acurs != null )
    {
      acurs.moveToFirst();
      long alarmId, skips;
      Calendar cal;
      while( !acurs.isAfterLast() )
      {
        alarmId = acurs.getLong(0);
        skips = acurs.getLong(1);
        cal = Calendar.getInstance();
        cal.setTimeInMillis(skips);
        // E.g. a skip stored at 07:00:00.000 becomes 06:59:59.000, written back as milliseconds
        // text.
        cal.add(Calendar.SECOND, -1);
        adb.updateAlarmField(alarmId, "skips",
         Long.toString(cal.getTimeInMillis()));
        acurs.moveToNext();
      }
      acurs.close();
    }
    // Below Lollipop the old icon preference is copied to the system notification key and the
    // notification with id 1 is cancelled.
    if( !VersionCheck.isLollipop() )
    {
      boolean showIcon = sp.getBoolean(
       context.getString(StringResources.old_notif_show_alarmicon_key),
       false);
      spe.putBoolean(
       context.getString(StringResources.notif_system_key), showIcon);
      NotificationHelper.cancelNotification(context, 1);
    }
    spe.commit();
  }

  /**
   * Only on API 21 and later is the notification preference switched off; this step commits its
   * own edit.
   */
  private static void disableNotificationsPref(
    Context context,
    SharedPreferences sp)
  {
    if( Build.VERSION.SDK_INT >= 21 )
    {
      sp.edit().putBoolean(
       context.getString(StringResources.notif_enabled_key),
       false).commit();
    }
  }

  /**
   * Makes three passes over database rows and then converts one preference: barcode links with an
   * empty code list go, each alarm motiv gets a "1|" prefix, newlines in descriptions are
   * flattened and the saved last alarm is reparsed.
   */
  private static void cleanupAlarmRecords(
    Context context,
    SharedPreferences sp)
  {
    // remove records of links with empty codes, escape messages
    BarcodeDatabase bdb = BarcodeDatabase.getInstance(context);
    Cursor bcurs = bdb.queryAllLinks(new String[]{
     "alarmId", "codes"});
    bcurs.moveToFirst();
    while( !bcurs.isAfterLast() )
    {
      long alarmId = bcurs.getLong(0);
      String codes = bcurs.getString(1);
      if( codes.length() == 0 )
      {
        bdb.deleteLinksForAlarm(alarmId);
      }
      bcurs.moveToNext();
    }
    bcurs.close();

    AlarmDatabase adb =
      AlarmDatabase.getInstance(context);
    Cursor acurs = adb.queryAllAlarms(new String[]{
     "_id", "motiv"});
    acurs.moveToFirst();
    long alarmId;
    String newNote;
    while( !acurs.isAfterLast() )
    {
      alarmId = acurs.getLong(0);
      // E.g. motiv "wake up" becomes "1|wake up"; the text passes through escapePipe first so the
      // leading field stays separable.
      newNote =
        "1"
         +"|"
         +DeviceUtils.escapePipe(acurs
          .getString(1));
      adb.updateAlarmField(alarmId, "motiv", newNote);
      acurs.moveToNext();
    }
    acurs.close();

    adb = AlarmDatabase.getInstance(context);
    // Only descriptions containing a newline are selected; "a\nb" becomes "a b".
    acurs = adb.queryAlarmsLike("desc", "%\n%",
     new String[]{"_id", "desc"});
    acurs.moveToFirst();
    String oldValue;
    while( !acurs.isAfterLast() )
    {
      oldValue = acurs.getString(1);
      newNote = oldValue.replace("\n", " ");
      adb.updateAlarmField(acurs.getLong(0), "desc",
       newNote);
      acurs.moveToNext();
    }
    acurs.close();

    // and migrate the stored last alarm
    String oldRecord = sp.getString("alarmLast", null);
    if( oldRecord != null )
    {
      // The stored record is parsed in the legacy layout and saved again through
      // AlarmPrefs.saveLastAlarm.
      AlarmData oldAlarmData = parseLegacyAlarm(oldRecord);
      AlarmPrefs.saveLastAlarm(sp, oldAlarmData);
    }
  }

  /**
   * Prefixes the empty description and the default time, day and skip fields the legacy record
   * lacked.
   */
  public static AlarmData parseLegacyAlarm(String oldRecord)
  {
    // add some previously non-stored parameters
    AlarmData alarmData =
      AlarmPrefs.parseAlarm(";09:00;0000000;0;"+oldRecord);
    // The reminder gets the same "1|" prefix that cleanupAlarmRecords gives each alarm motiv, so
    // both use one format.
    alarmData.reminder =
      "1"
       +"|"
       +DeviceUtils.escapePipe(alarmData.reminder);
    return alarmData;
  }

  /**
   * For both the codes and lock columns of barcode links, removes every leading pipe from values
   * that start with one, e.g. "||12345" becomes "12345"; the like filter limits the scan to those
   * rows.
   */
  private static void stripLeadingPipes(
    Context context,
    SharedPreferences sp)
  {
    String[] targetFields = new String[]{"codes",
      "lock"};
    BarcodeDatabase bdb = BarcodeDatabase.getInstance(context);
    Cursor bcurs;
    String codes, updatedCodes;
    long intId;
    for( String field : targetFields )
    {
      bcurs = bdb.queryLinks(new String[]{"_id", field},
       field+" like '|%'");
      bcurs.moveToFirst();
      while( !bcurs.isAfterLast() )
      {
        intId = bcurs.getLong(0);
        codes = bcurs.getString(1);
        updatedCodes = codes;
        while( updatedCodes.startsWith("|") )
        {
          updatedCodes =
            updatedCodes.substring(1, updatedCodes.length());
        }
        bdb.updateLinkField(intId, field, updatedCodes);
        bcurs.moveToNext();
      }
      bcurs.close();
    }
  }

  /**
   * Splits the old start/end range into three fields: volume takes the start, sleeper2 keeps the
   * end and sleeper becomes the midpoint. E.g. start 2 and end 7 give (7-2)/2+2 = 4, stored as
   * sleeper 4, volume 2, sleeper2 7; equal values only set volume.
   */
  private static void migrateSleeperVolume(
    Context context,
    SharedPreferences sp)
  {
    AlarmDatabase adb =
      AlarmDatabase.getInstance(context);
    Cursor acurs = adb.queryAllAlarms(new String[]{"_id",
      "sleeper", "sleeper2"});
    acurs.moveToFirst();
    long intId;
    int start, end, middle;
    while( !acurs.isAfterLast() )
    {
      intId = acurs.getLong(0);
      start = acurs.getInt(1);
      end = acurs.getInt(2);
      if( start == end )
      {
        adb.updateAlarmField(intId, "volume",
         start+"");
      }
      else
      {
        middle = ((end - start) / 2) + start;
        adb.updateAlarmFields(
         intId,
         new String[]{"sleeper", "volume",
           "sleeper2"},
         new String[]{middle+"", start+"", end+""});
      }
      acurs.moveToNext();
    }
    acurs.close();
  }

  /**
   * Called for a fresh install. It writes the task defaults through WUMConstants with the
   * overwrite flag, keeps any stored time format or else takes the system 24-hour setting, and
   * sets the awake music only when none is stored, using sound type 5.
   */
  private static void migratePreferences(
    final Context context,
    SharedPreferences sp,
    boolean overwrite)
  {
    SharedPreferences.Editor spe = sp.edit();
    // write the task defaults
    WUMConstants.writeMathDefaults(context, spe, overwrite);
    WUMConstants.writePairsDefaults(context, spe, overwrite);
    WUMConstants.writeRepeatDefaults(context, spe, overwrite);
    WUMConstants.writeRewriteDefaults(context, spe, overwrite);
    boolean is24 = DateFormat.is24HourFormat(context);
    spe.putBoolean(context.getString(StringResources.time_format_key),
     sp.getBoolean(
      context.getString(StringResources.time_format_key), is24));
    // default awake music
    String sat =
      context.getString(StringResources.awake_music_key);
    String defaultSound = sp.getString(sat, null);
    if( defaultSound == null )
    {
      int musicType = 5;
      defaultSound =
        AudioUtils.getSoundTitleForType(context,
         musicType);
      spe.putString(
       context.getString(StringResources.awake_music_key),
       defaultSound);
    }
    spe.commit();
  }

  /**
   * Builds two parallel arrays of eleven alarm column names and their default values read from
   * preferences, returned as a raw Pair with the keys first; booleans become "1" or "0", ints
   * their decimal text, and the last column, defaults, is always "0".
   */
  public static Pair readDefaultAlarmSettings(
    Context context,
    SharedPreferences sp)
  {
    String md =
      sp.getString(
       context.getString(StringResources.defaults_music_key),
       null);

    // With no stored default sound, the system alarm sound title from AudioUtils is used.
    if( md == null )
    {
      md = AudioUtils.getAlarmSoundTitle(context);
    }
    String vd =
      sp
       .getBoolean(
        context.getString(StringResources.defaults_vibr_key),
        false) ? "1" : "0";
    String sd1 =
      sp
       .getString(
        context.getString(StringResources.defaults_snooze_music_key),
        "0||0|5|0");
    String sd2 =
      ""
       +sp
        .getInt(
         context.getString(StringResources.defaults_snooze_length_key),
         5);
    String sd3 =
      ""
       +sp
        .getInt(context
         .getString(StringResources.defaults_snooze_free_key),
         1);
    String td =
      sp.getString(
       context.getString(StringResources.defaults_tasks_key),
       "00000000");
    String trd =
      ""
       +sp.getInt(context
        .getString(StringResources.defaults_tasks_norandom_key),
        0);
    String xd =
      sp
       .getBoolean(
        context.getString(StringResources.defaults_awake_key),
        false) ? "1" : "0";
    String wd =
      sp
       .getBoolean(
        context.getString(StringResources.defaults_smooth_key),
        true) ? "1" : "0";
    String ad =
      sp.getString(
       context.getString(StringResources.defaults_app_key),
       "0");
    // Order matters: value i belongs to key i, e.g. the snooze length value sd2 goes to sleeper
    // and sd3 to fsnooze_s.
    String[] keys = new String[]{"sound",
      "vibrate", "snooze", "sleeper",
      "fsnooze_s", "methods",
      "r_wums", "awake", "dim",
      "app", "defaults"};
    String[] intents =
      new String[]{md, vd, sd1, sd2, sd3, td, trd, xd, wd, ad, "0"};
    return new Pair(keys, intents);
  }

  /**
   * Copies a media store playlist into the app's playlist database and returns the new list id, or
   * -1 when the playlist is missing, has no members or a query returns null.
   */
  public static long importPlaylistMembers(
    ContentResolver cr,
    PlaylistDatabase pdb,
    long playlistId,
    String name)
  {
    Cursor c =
      cr.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
       new String[]{MediaStore.Audio.Playlists.NAME},
       MediaStore.Audio.Playlists._ID+"="+playlistId, null, null);
    long dbId = -1l;
    if( c != null )
    {
      if( c.getCount() > 0 )
      {
        Cursor mediaCursor =
          cr.query(MediaStore.Audio.Playlists.Members.getContentUri(
           "external", playlistId),
           new String[]{MediaStore.Audio.Playlists.Members.TITLE,
            MediaStore.Audio.Playlists.Members.DATA}, null, null,
           null);
        if( mediaCursor != null )
        {
          if( mediaCursor.getCount() > 0 )
          {
            // make playlist name unique
            while( pdb.countListsNamed(name) > 0 )
            {
              name = DeviceUtils.nextCopyName(name);
            }
            // The list is created only after at least one member is found, so no empty list is
            // added.
            dbId = pdb.addList(name);
            mediaCursor.moveToFirst();
            while( !mediaCursor.isAfterLast() )
            {
              pdb.addFileToList(dbId,
               mediaCursor.getString(0),
               mediaCursor.getString(1));
              mediaCursor.moveToNext();
            }
          }
          mediaCursor.close();
        }
      }
      c.close();
    }
    return dbId;
  }

  // returns the id and name of the imported playlist, or null
  public static Pair loadPlaylistFile(
    Context context)
  {
    // Reads playlist.m3u from the app folder on external storage; a missing file, a file with no
    // entries or any exception gives null.
    File externalPath = Environment.getExternalStorageDirectory();
    File listFile =
      new File(externalPath, context
       .getString(StringResources.app_folder)
        + "/playlist.m3u");

    if( !listFile.exists() )
    {
      return null;
    }
    BufferedReader in = null;
    try
    {
      in = new BufferedReader(new FileReader(listFile));
      Vector<String> entries = new Vector<String>();
      Vector<String> names = new Vector<String>();
      String line;
      boolean nameSet = false;
      int unnamedCounter = 1;
      // Lines starting with # other than #EXTM3U are title lines; the text after the first comma
      // names the next entry, and a title line without a comma gets a numbered placeholder such as
      // "Unknown title 1".
      while( (line = in.readLine()) != null )
      {
        if( !line.startsWith("#") )
        {
          if( line.length() > 0 )
          {
            line = line.replace('\\', '/');
            // Web addresses keep their form; file paths are resolved below.
            if( !line.startsWith("http") )
            {
              File dir = listFile.getParentFile();
              // Each leading ../ climbs one folder above the playlist's folder; e.g.
              // ..\music\a.mp3 in <root>/<app folder> becomes <root>/music/a.mp3.
              if( line.startsWith("../") )
              {
                while( line.startsWith("../") )
                {
                  line = line.substring(3, line.length());
                  dir = dir.getParentFile();
                }
                line = new File(dir, line).getPath();
                entries.add(line);
              }
              else if( line.startsWith("/") )
              {
                entries.add(line);
              }
              else
              {
                // Other relative paths are resolved against the external storage root, not the
                // playlist's folder.
                entries.add(externalPath.getAbsolutePath()+"/"
                 +line);
              }
            }
            else
            {
              // leave it untouched, it should be ok
              entries.add(line);
            }
            // An entry without a preceding title line is named by its resolved path; nameSet is
            // then cleared so the next entry needs its own title.
            if( !nameSet )
            {
              names.add(line);
            }
            nameSet = false;
          }
        }
        else if( !line.startsWith("#EXTM3U") )
        {
          int ni = line.indexOf(",");
          String name;
          if( ni == -1 )
          {
            name = "Unknown title "+unnamedCounter;
            ++unnamedCounter;
          }
          else
          {
            name = line.substring(ni+1, line.length());
          }
          names.add(name);
          nameSet = true;
        }
      }
      // Titles are matched by position: names.get(i) labels entries.get(i).
      if( entries.size() > 0 )
      {
        PlaylistDatabase pdb =
          PlaylistDatabase.getInstance(context);
        String bp =
          context
           .getString(StringResources.playlist_shoutcast_imported);
        // Copy naming is applied until the import list name is free.
        while( pdb.countListsNamed(bp) > 0 )
        {
          bp = DeviceUtils.nextCopyName(bp);
        }
        long pid = pdb.addList(bp);
        for( int i = 0; i < entries.size(); ++i )
        {
          pdb.addFileToList(pid, names.get(i), entries
           .get(i));
        }
        return new Pair(
         pid, bp);
      }
      else
      {
        return null;
      }
    }
    catch( Exception e )
    {
      Logger.logStackTrace(e);
      return null;
    }
    finally
    {
      // The reader is closed even after a failure; an error while closing is ignored.
      if( in != null )
      {
        try
        {
          in.close();
        }
        catch( IOException e )
        {
        }
      }
    }
  }
}
