/*
 * Restores preferences, alarms and barcodes from three backup files in the app folder on external
 * storage and returns a readable report. restoreBackup can wipe the databases first, then handles
 * settings, alarms and barcodes in that order, each in its own try block so a failure in one
 * section doesn't stop the next. Preferences come first because restoreAlarms compares the
 * awake-music preference before and after the restore. Alarm rows are upgraded field by field,
 * with sound references rewritten by resolveMedia. The helpers report problems as bit flags that
 * restoreBackup turns into messages.
 */
package com.soldezo.alarmclock.lib;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Pair;

import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.soldezo.alarmclock.lib.databases.BarcodeDatabase;
import com.soldezo.alarmclock.lib.databases.PlaylistDatabase;
import com.soldezo.alarmclock.lib.eula.DatabaseUpgrader;
import com.velvatro.logger.Logger;
import com.velvatro.media.AudioUtils;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.PreferencesHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class BackupRestorer extends BackupManager
{
	/**
	 * restorePreferences' resolveClass checks this allow-list, and any class name not in the set
	 * makes deserialization throw InvalidClassException. Names must match exactly, so a Number
	 * subclass that isn't listed is rejected.
	 */
	private static final Set<String> preferenceClasses = new HashSet<String>( Arrays.asList(
			"java.util.HashMap",
			"java.util.HashSet",
			"java.lang.Boolean",
			"java.lang.Number",
			"java.lang.Integer",
			"java.lang.Long",
			"java.lang.Float",
			"java.lang.String" ) );
	
	public static String restoreBackup(Context context, boolean erase)
	{
		AlarmDatabase alarmDB = AlarmDatabase.getInstance(context);
		BarcodeDatabase barcodesDB = BarcodeDatabase.getInstance(context);
		PlaylistDatabase playlistDb = PlaylistDatabase.getInstance( context );
		SharedPreferences shPref = PreferencesHelper.getPreferences(context);

		// Erasing happens before any file is read, so the data stays erased even when a backup
		// file is missing.
		if(erase)
		{
			alarmDB.deleteAllAlarms();
			barcodesDB.deleteAllCodes();
			barcodesDB.deleteAllLinks();
			playlistDb.removeAllFiles();
			playlistDb.removeAllLists();
		}
		
		File SDpath = Environment.getExternalStorageDirectory();
		File appDir = new File(SDpath, context.getString(StringResources.app_folder));
		
		boolean errors = false;
		String message = "";

		message += context.getString(StringResources.backup_text_prefs)+"\n";
		File prefsFile = new File(appDir, "backup_settings.txt"); 
		
		// This value is captured before restorePreferences runs, so restoreAlarms can tell whether
		// the restore changed the awake-music value and needs converting.
		String pathToSoundsFile = shPref.getString(context.getString( StringResources.awake_music_key ), "");
		if(prefsFile.exists())
		{
			try
			{			
				restorePreferences(context, prefsFile);

				String achMess = context.getString(StringResources.backup_load_ok).replace("$1", prefsFile.toString());
				message += achMess;
			}
			catch (Exception e)
			{
				Logger.logStackTrace(e);
				message += context.getString(StringResources.error_unknown);
				errors = true;
			}
		}
		else 
		{
			message += context.getString(StringResources.backup_error_nofile).replace("$1", prefsFile.toString());
		}
		
		message += "\n\n"+context.getString(StringResources.backup_text_alarms);
		
		File alarmsFile = new File(appDir, "backup_alarms.txt"); 
		if(alarmsFile.exists())
		{
			try
			{
				FileInputStream inputStream = new FileInputStream(alarmsFile);
				int ret = restoreAlarms( context, shPref, alarmDB, playlistDb, pathToSoundsFile, inputStream );
				// Bit 1 from restoreAlarms means some alarm had a method turned off, which is
				// reported but not counted as an error. Bit 2 means at least one row failed and
				// sets errors. A value of 3 produces both messages.
				if(ret == 0)
					message += "\n"+context.getString(StringResources.backup_load_ok);
				else
				{
					if((ret & 1 )== 1)
						message += "\n"+context.getString(StringResources.backup_load_err_alarm_bar);
					if((ret & 2)== 2)
					{
						message += "\n"+context.getString(StringResources.backup_load_err_alarm);
						errors = true;
					}
				}
			}
			catch (Exception e)
			{
				Logger.logStackTrace(e);
				message += context.getString(StringResources.error_unknown);
				errors = true;
			}
		}
		else 
		{
			message += context.getString(StringResources.backup_error_nofile).replace("$1", alarmsFile.toString());
		}
		
		message += "\n\n"+context.getString(StringResources.backup_text_barcodes);
		
		File barcodesFile = new File(appDir, "backup_barcodes.txt"); 
		if(barcodesFile.exists())
		{
			try
			{
				FileInputStream inputStream = new FileInputStream(barcodesFile);
				int ret = restoreBarcodes(barcodesDB, inputStream);
				if(ret == 0)
					message += "\n"+context.getString(StringResources.backup_load_ok);
				else
				{
					// From restoreBarcodes, bit 2 means a duplicate code was skipped and bit 4
					// means a description was renamed; both are informational. Bit 1 means a row
					// failed and counts as an error. For example, 6 yields two messages and no
					// error footer.
					if((ret & 2) == 2)
						message += "\n"+context.getString(StringResources.backup_load_err_bar_code);
					if((ret & 4) == 4)
						message += "\n"+context.getString(StringResources.backup_load_err_bar_desc);
					if((ret & 1) == 1)
					{
						message += "\n"+context.getString(StringResources.backup_load_err_bar_err);
						errors = true;
					}
				}
			}
			catch (Exception e)
			{
				Logger.logStackTrace(e);
				message += context.getString(StringResources.error_unknown);
				errors = true;
			}
		}
		else 
		{
			message += context.getString(StringResources.backup_error_nofile).replace("$1", barcodesFile.toString());
		}
		
		if(errors)
			message += "\n\n\n"+context.getString(StringResources.backup_load_error);
		
	
		message += "\n\n"+context.getString(StringResources.backup_load_restart);
		return message;
	}

	private static int restoreBarcodes( BarcodeDatabase barcodesDB, FileInputStream inputStream ) throws IOException
	{

		int result = 0;
		Vector<String> lines = readAllLines(inputStream);
		for( String line : lines )
		{
			try
			{
				String[] barcodeData = line.split(DeviceUtils.listSeparator);
				// Each line holds a code and a description separated by listSeparator. A line with
				// fewer than two fields throws ArrayIndexOutOfBoundsException, which the catch
				// below records as bit 1.
				if( barcodesDB.countCodesByCode(barcodeData[0])>0 ) // if bar-code already in DB skip it
				{
					result |= 2;
					continue;
				}
				// nextCopyName is applied repeatedly until the description is unused, so several
				// clashes keep renaming the same value.
				while( barcodesDB.countCodesByDesc(barcodeData[1])>0 ) // if bar-code description already in DB create new one
				{
					barcodeData[1] = DeviceUtils.nextCopyName( barcodeData[1] );
					result |= 4;
				}
				ContentValues values = new ContentValues();
				values.put( "code", barcodeData[0] );
				values.put( "desc", barcodeData[1] );
				// Restored codes are inserted disabled, with order_key 0.
				values.put( "order_key", 0);
				values.put( "enabled", 0 );
				barcodesDB.insertCodeValues( values );
			}
			catch(Exception e )
			{
				result |= 1;
				Logger.logExceptionWithDetails(e, "Can't load: "+line);
			}
				
		}
		return result;
	}

	private static int restoreAlarms( 
			Context context, 
			SharedPreferences shPref, 
			AlarmDatabase alarmDB, 
			PlaylistDatabase playlistDb, 
			String pathToSoundsFile, 
			FileInputStream inputStream ) throws IOException
	{
		Vector<String> lines = readAllLines( inputStream );
		
		String[] names = new String[]{ 
				"time",
				"desc",
				"motiv",
				"enabled",
				"days",
				"sound",
				"snooze",
				"methods",
				"sleeper",
				"defaults",
				"vibrate",
				"dim",
				"volume",
				"awake",
				"sleepertime",
				"app",
				"fsnooze_u",
				"fsnooze_s",
		};
		
		// The random flag is appended as a final field; for example, "0|1|2|3|4|5|6|7" with random
		// off becomes "0|1|2|3|4|5|6|7|0".
		String defaultAws = shPref.getString( context.getString( StringResources.methods_order_order_key ), "0|1|2|3|4|5|6|7" ); 
		boolean defaultAwr = shPref.getBoolean( context.getString( StringResources.methods_order_random_key ), false ); 
		defaultAws +="|"+(defaultAwr?"1":"0");

		int defAwaD = shPref.getInt( context.getString( StringResources.awake_delay_key ), Integer.valueOf( context.getString( StringResources.awake_delay_def ) ) );
		int defAwaL = shPref.getInt( context.getString( StringResources.awake_wait_key ), Integer.valueOf( context.getString( StringResources.awake_wait_def ) ) );

		int result = 0;
		
	    ContentResolver cResolver = context.getContentResolver();

	    Pair<String[], String[]> entryOffsets = null;
	    Pair<Long, String> playlistFile = null;
		
		HashMap<Long, Long> importedPlaylists = new HashMap<Long, Long>();
		for( String line : lines )
		{
			try
			{
				ContentValues values = parseRow( line, names );
				// These puts overwrite whatever the row parsed, including fsnooze_u, which is in
				// names. skips and timeM are zeroed, and the newer columns get fixed values or the
				// current preference defaults.
				values.put( "skips", 0 );
				values.put( "timeM", 0 );

				values.put( "fsnooze_u", 0 );
				values.put( "methDiff", "1|1|1|1|0|1|1|1" );

				values.put( "taskOrder", defaultAws );
				values.put( "awDelay", defAwaD );
				values.put( "awLeng", defAwaL );
				values.put( "r_lock", "00000000" );

				// // // Convert old to new // // //
				if( values.getAsInteger("defaults") == 1 )
				{
					if( entryOffsets == null )
					{
						entryOffsets = DatabaseUpgrader.readDefaultAlarmSettings(context, shPref);
					}
					for( int i = 0; i < entryOffsets.first.length; i++ )
					{
						values.put( entryOffsets.first[i], entryOffsets.second[i] );
					}
					values.put( "defaults", false );
				}
				// In the old format, sleeper 0 meant snooze off; that case stores snooze disabled
				// with both lengths set to 5. Any other value enables snooze and copies the value
				// into sleeper2, so sleeper 10 gives sleeper2 10.
				int slpT = values.getAsInteger( "sleeper" );
				if( slpT == 0 )
				{
					values.put( "snoozeEnabled", false );
					values.put( "sleeper", 5 );
					values.put( "sleeper2", 5 );
				}
				else
				{
					values.put( "snoozeEnabled", true );
					values.put( "sleeper2", slpT );
				}
				if( !values.containsKey( "r_wums" ) )
				{
					values.put( "r_wums", 0 );
				}
				// importedPlaylists and playlistFile are carried across both columns and all rows.
				// A backed-up playlist id is therefore imported once, and a loaded playlist file
				// is reused.
				String[] arraysUsed = new String[]{ "sound", "snooze" };
				for( String arrayName : arraysUsed )
				{
					Pair<String, Pair<Long, String>> converted = resolveMedia( context, cResolver, values.getAsString( arrayName ),
										importedPlaylists, playlistDb, playlistFile );
					values.put( arrayName, converted.first );
					playlistFile = converted.second;
				}

				String mme = values.getAsString("methods");
				// The fifth character of methods is forced to 0 and flagged as bit 1, so
				// "11111011" becomes "11110011". A string shorter than five characters throws, and
				// the row counts as failed.
				if(mme.charAt(4)=='1')
				{
					mme = mme.substring(0,4)+"0"+mme.substring(5);
					result |= 1;
					values.put("methods", mme);
				}
					
				alarmDB.insertValues( values );
			}
			catch(Exception e )
			{
				result |= 2;
				Logger.logExceptionWithDetails(e, "Can't load: "+line);
			}	
		}
		// This is read after restorePreferences, so it holds the restored value. It is converted
		// only when it is non-empty and differs from the value captured earlier. A failure here
		// escapes restoreAlarms, and restoreBackup reports it as an unknown error.
		String music = shPref.getString( context.getString( StringResources.awake_music_key ), "" );
		if(!music.equals(pathToSoundsFile) && music.length() > 0) // if sounds are not the same as were before the restore, we need to reset this sound
		{
			Pair<String, Pair<Long, String>> converted = resolveMedia( context, cResolver, music,
					importedPlaylists, playlistDb, playlistFile );

			SharedPreferences.Editor ed = shPref.edit();
			ed.putString( context.getString( StringResources.awake_music_key ), converted.first );
			ed.commit();
		}

		return result;
	}

	private static Pair<String, Pair<Long, String>> resolveMedia(Context context, ContentResolver cResolver, String refStr, 
			Map<Long, Long> importedPlaylists,
			PlaylistDatabase playlistDb, Pair<Long, String> playlistFile)
	{
		// Fields are pipe-separated with the type number first, and a non-numeric type throws
		// NumberFormatException. Types other than 3 to 6 pass through unchanged.
		String resultRefStr = refStr;
		String[] array = refStr.split( "\\|" );
		int arrType = Integer.valueOf( array[0] );
		switch( arrType )
		{
			case 3:
			{
				// A type 3 playlist id is remapped to the newly imported playlist. The map caches
				// the result per old id, including -1, so a failed import isn't retried. On -1 the
				// entry falls back to the title taken from field 3.
				long importedPlist = Long.valueOf( array[1] );
				Long importedPlistFin = importedPlaylists.get( importedPlist );
				if( importedPlistFin == null )
				{
					importedPlistFin = DatabaseUpgrader.importPlaylistMembers( cResolver, playlistDb, importedPlist, array[4] );
					importedPlaylists.put( importedPlist, importedPlistFin );
				}
				if( importedPlistFin != -1 )
				{
					resultRefStr = AudioUtils.encodeEntry( 3, importedPlistFin,
									array[2], array[3], array[4] );
				}
				else
				{
					resultRefStr = AudioUtils.getSoundTitle( context, array[3] );
				}
				break;
			}
			case 5:
			case 6:
			{
				// The first character is replaced with the decremented type, so "6|..." becomes
				// "5|..."; this relies on the type being a single digit.
				arrType--;
				resultRefStr = arrType + resultRefStr.substring( 1 );
				break;
			}
			case 4:
				// Type 4 becomes a type-3 entry pointing at the playlist file, which is loaded on
				// first need. If loading gives null, it is tried again on the next type-4 entry,
				// and this entry falls back to a title for the type in field 3.
				if( playlistFile == null )
				{
					playlistFile = DatabaseUpgrader.loadPlaylistFile( context );
				}
				if( playlistFile != null )
				{
					resultRefStr = AudioUtils.encodeEntry( 3, playlistFile.first,
							array[2], array[3], playlistFile.second );
				}
				else
				{
					resultRefStr = AudioUtils.getSoundTitleForType( context, Integer.valueOf(array[3]) );
				}
				break;
		}

		// playlistFile is returned because reassigning the parameter isn't visible to the caller,
		// which keeps the returned value for its next call.
		return new Pair<String, Pair<Long, String>>( resultRefStr, playlistFile );
	}


	@SuppressWarnings("unchecked")
	private static void restorePreferences( Context context, File file ) throws IOException, ClassNotFoundException
	{
		FileInputStream fileStream = new FileInputStream( file );
		try
		{
		// resolveClass runs for each class descriptor in the stream, so an object whose class
		// isn't in preferenceClasses stops the read before that class is loaded.
		ObjectInputStream input = new ObjectInputStream( fileStream )
		{
			@Override
			protected Class<?> resolveClass( ObjectStreamClass desc ) throws IOException, ClassNotFoundException
			{
				if( !preferenceClasses.contains( desc.getName() ) )
				{
					throw new InvalidClassException( desc.getName(), "Unexpected class in preferences backup" );
				}
				return super.resolveClass( desc );
			}
		};
		SharedPreferences shPref = PreferencesHelper.getPreferences(context);
		SharedPreferences.Editor ed = shPref.edit();
		// The top object must be a Map. Keys in ignoredPreferenceKeys are dropped, so those
		// preferences keep their current values.
		Map<String, ?> entries = (Map<String, ?>) input.readObject();
		for( String key : ignoredPreferenceKeys )
		{
			entries.remove( key );
		}
		for( Map.Entry<String, ?> entry : entries.entrySet() )
		{
			Object v = entry.getValue();
			String key = entry.getKey();
			// Only Boolean, Float, Integer, Long and String values are written; others, such as a
			// HashSet, are skipped. Keys missing from the backup are left as they are.
			if( v instanceof Boolean )
				ed.putBoolean( key, ( (Boolean) v ).booleanValue() );
			else if( v instanceof Float )
				ed.putFloat( key, ( (Float) v ).floatValue() );
			else if( v instanceof Integer )
				ed.putInt( key, ( (Integer) v ).intValue() );
			else if( v instanceof Long )
				ed.putLong( key, ( (Long) v ).longValue() );
			else if( v instanceof String )
				ed.putString( key, ( (String) v ) );
		}
		// commit writes before returning, so restoreAlarms later reads the restored music
		// preference.
		ed.commit();
		input.close();
		}
		finally
		{
			// The file stream is closed on every path, including when a class is rejected.
			fileStream.close();
		}
	}

}
