/*
 * Saves alarms, barcodes, barcode-to-alarm links, playlists, playlist files and shared preferences
 * to a text file, and restores them from one. writeBackup writes a header line and a version line,
 * then one block for each non-empty table: a separator line, the table name, rows of escaped
 * values joined by DeviceUtils.listSeparator, and a closing separator. A preferences block of
 * Base64-encoded entries comes last. readBackupVersion reads the version, and restoreBackup hands
 * each block to a loader chosen by table name. Loaders insert rows under new ids and record
 * old-to-new id maps, so links, playlist files and playlist-type sound settings can be translated
 * afterwards; this works because alarms and barcodes are written before links, and playlists
 * before files.
 */
package com.soldezo.alarmclock.lib;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.os.Environment;
import android.util.Base64;
import android.util.Pair;

import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.soldezo.alarmclock.lib.databases.BarcodeDatabase;
import com.soldezo.alarmclock.lib.databases.PlaylistDatabase;
import com.velvatro.media.AudioUtils;
import com.velvatro.logger.Logger;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.PreferencesHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Vector;

public class BackupManager {
	
	/**
	 * Marks block boundaries: readLines stops at a line that starts with it, and in restoreBackup
	 * it means the next line names a table. The header and version lines also start with it, so
	 * restore reads the following line as a table name and ignores it when no name matches.
	 */
	protected static String separator = "###";
	
	private static final String backupHeader = separator + "I Can't Wake Up! - backup file";
	/**
	 * readBackupVersion parses the integer after this prefix; writeBackup writes 3, the newest
	 * format that loadAlarms converts to.
	 */
	private static final String versionTag = separator + "Version ";
	
	/**
	 * Column order is the field order of each alarm row, and parseRow maps fields to names by
	 * position. Version 1 rows lack the final column, so volume must stay last.
	 */
	private static String[] alarmColumns = new String[] {"_id",
			"time", "desc",
			"motiv", "enabled",
			"days", "sound",
			"methods", "methDiff",
			"taskOrder", "r_wums",
			"r_lock", "vibrate",
			"dim", "awake",
			"awDelay", "awLeng",
			"app", "snoozeEnabled",
			"snooze", "sleeper",
			"sleeper2", "sleepertime",
			"fsnooze_s", "skips",
			"volume" };
	
	/**
	 * Barcode rows hold code, desc and _id in that order; loadBarcodes reads them by position
	 * rather than through parseRow.
	 */
	protected static String[] barcodeColumns = new String[] {
			"code", "desc",
			"_id" };
	
	/**
	 * Link rows hold the alarm id, pipe-joined code ids, pipe-joined lock code ids and random;
	 * loadLinks reads them by position.
	 */
	private static String[] linkColumns = new String[] {
			"alarmId", "codes",
			"lock", "random" };
	
	/**
	 * Playlist rows hold the old id and then the name, read by position in loadPlaylists.
	 */
	private static String[] playlistColumns = new String[] {
			"_id", "name" };
	
	/**
	 * File rows go through parseRow, so each row's field count must equal this array's length.
	 */
	private static String[] fileColumns = new String[] {
			"listId", "name",
			"path", "ord" };
	
	/**
	 * These keys are dropped before preferences are written; alarmLast is also removed from the
	 * live preferences when a restore reaches its final commit.
	 */
	protected static final String[] ignoredPreferenceKeys = new String[] { "drt", "drt_ts", "version", "lCountedVisit",
			"showIcon", "mainUp", "alarmLast" };
	
	/**
	 * 
	 * @param context
	 * @param file
	 * @return status text
	 */
	public static String writeBackup(Context context, File file) {
		// Each section below runs in its own try, so a failing table only clears this flag while
		// the other sections are still written.
		boolean backupOk = true;
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new FileWriter(file));
			out.append(backupHeader + DeviceUtils.lineSeparator);
			// The version written here is what readBackupVersion returns and what loadAlarms uses
			// to choose its conversions.
			out.append(versionTag + 3 + DeviceUtils.lineSeparator);
			
			// DB - alarms
			try {
				Cursor al = AlarmDatabase.getInstance(context).queryAllAlarms(
						alarmColumns);
				// writeTable closes the cursor and writes nothing for an empty table, so a restore
				// simply finds no block for it.
				writeTable("alarms", al, out, alarmColumns);
			} catch (Exception e) {
				Logger.logStackTrace(e);
				backupOk = false;
			}
			
			// DB - barcodes
			try {
				BarcodeDatabase bcdb = BarcodeDatabase.getInstance(context);
				Cursor codes = bcdb.queryCodes(barcodeColumns);
				writeTable("barcodes", codes, out, barcodeColumns);
				
				// Links are written after alarms and barcodes because restore translates their ids
				// through the maps those two blocks fill.
				Cursor links = bcdb.queryAllLinks(linkColumns);
				writeTable("links", links, out, linkColumns);
			} catch (Exception e) {
				Logger.logStackTrace(e);
				backupOk = false;
			}
			
			// DB - playlists
			try {
				PlaylistDatabase plyDB = PlaylistDatabase.getInstance(context);
				Cursor lists = plyDB.queryLists(playlistColumns);
				writeTable("playlists", lists, out, playlistColumns);
				
				// Files come after playlists so that restore can translate each file's listId.
				Cursor files = plyDB.queryFiles(fileColumns);
				writeTable("files", files, out, fileColumns);
			} catch (Exception e) {
				Logger.logStackTrace(e);
				backupOk = false;
			}
			
			// Prefs
			try {
				// Preferences are written last: their block has no closing separator, and
				// loadPreferences reads to the end of input.
				writePreferences(context, out);
			} catch (Exception e) {
				Logger.logStackTrace(e);
				backupOk = false;
			}
			
			// Closing here flushes the data before success is reported. finally closes again if an
			// exception skipped this close, and closing an already closed Writer has no effect.
			out.close();
		} catch (Exception e) {
			Logger.logStackTrace(e);
			backupOk = false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Logger.logStackTrace(e);
				}
			}
		}
		// The success text gets $1 replaced by the absolute file path; a failure in any single
		// section yields only the generic error.
		return backupOk ? context
				.getString(R.string.backup_save_ok).replace(
						"$1", file.getAbsolutePath()) : context
				.getString(R.string.error_unknown_plz_log);
	}
	
	/**
	 * 
	 * @param context
	 * @param br
	 * @param backupVersion
	 *            internal version (NOT code)
	 * @param clearData
	 * @return backupStatusText
	 */
	public static String restoreBackup(Context context, BufferedReader br,
			int backupVersion, boolean clearData) {
		// Only loader failures clear this. Merged or renamed duplicates add to errorText but keep
		// it true, which selects the milder error message.
		boolean backupOk = true;
		String errorText = "";
		String statusText = "";
		
		AlarmDatabase alDB = AlarmDatabase.getInstance(context);
		BarcodeDatabase bcDB = BarcodeDatabase.getInstance(context);
		PlaylistDatabase plyDB = PlaylistDatabase.getInstance(context);
		
		// delete old data
		if (clearData) {
			alDB.deleteAllAlarms();
			bcDB.deleteAllCodes();
			bcDB.deleteAllLinks();
			plyDB.removeAllFiles();
			plyDB.removeAllLists();
			statusText += context.getString(R.string.backup_load_over_done)
					+ "\n";
		}
		
		try {
			String line, tableName = "";
			int resultFlags;
			// Each map takes an id from the file to the id the local insert returned; later blocks
			// and the final media remap read these maps.
			Map<Long, Long> alarmIdMap = new HashMap<Long, Long>();
			Map<Long, Long> codeIdMap = new HashMap<Long, Long>();
			Map<Long, Long> playlistIdMap = new HashMap<Long, Long>();
			
			SharedPreferences prefs = PreferencesHelper
					.getPreferences(context);
			// All loaded preferences go through this one editor and reach storage only when it
			// commits below.
			Editor ed = prefs.edit();
			// save oryginal val. of 'restored' awake music
			String oryAwMusic = prefs.getString(
					context.getString(R.string.awake_music_key), "");
			
			// A line that starts with the separator makes the next line a table name; other lines
			// between blocks, such as blank ones, are skipped. Each loader consumes its own block,
			// so the loop resumes after it.
			while ((line = br.readLine()) != null) {
				if (line.startsWith(separator)) {
					tableName = br.readLine();
					if (tableName == null)
						continue;
					// Table names are matched by prefix, and names that match nothing are ignored.
					if (tableName.startsWith("alarms")) {
						if (!loadAlarms(alDB, br, alarmIdMap, backupVersion)) {
							// something went wrong -> error text
							errorText += "\n- "
									+ context
											.getString(R.string.backup_load_err_alarm);
							backupOk = false;
						}
					} else if (tableName.startsWith("barcodes")) {
						// Flag bits: 0x01 means a row failed, 0x02 that a code already existed and
						// was merged, 0x04 that a description was renamed. Only 0x01 counts as a
						// failure.
						resultFlags = loadBarcodes(bcDB, br, codeIdMap);
						if (resultFlags != 0) {
							if ((resultFlags & 0x02) == 0x02)
								errorText += "\n- "
										+ context
												.getString(R.string.backup_load_err_bar_code); // barcode
																								// duplication
																								// found
																								// ->
																								// error
																								// text
																								// (ex.)
							if ((resultFlags & 0x04) == 0x04)
								errorText += "\n- "
										+ context
												.getString(R.string.backup_load_err_bar_desc); // description
																							   // duplication
																							   // found
																							   // ->
																							   // (fixed)
							if ((resultFlags & 0x01) == 0x01) {
								// something went wrong -> error text
								errorText += "\n- "
										+ context
												.getString(R.string.backup_load_err_bar_err);
								backupOk = false;
							}
						}
					} else if (tableName.startsWith("links")) {
						if (!loadLinks(bcDB, br, alarmIdMap, codeIdMap)) {
							// something went wrong -> error text
							errorText += "\n- "
									+ context
											.getString(R.string.backup_load_err_links);
							backupOk = false;
						}
					} else if (tableName.startsWith("playlists")) {
						// Same bits as for barcodes, with 0x02 meaning a playlist name was
						// renamed.
						resultFlags = loadPlaylists(plyDB, br, playlistIdMap);
						if (resultFlags != 0) {
							if ((resultFlags & 0x02) == 0x02)
								errorText += "\n- "
										+ context
												.getString(R.string.backup_load_err_playname); // name
																							   // duplication
																							   // found
																							   // ->
																							   // (fixed)
							if ((resultFlags & 0x01) == 0x01) {
								// something went wrong -> error text
								errorText += "\n- "
										+ context
												.getString(R.string.backup_load_err_playlists);
								backupOk = false;
							}
						}
					} else if (tableName.startsWith("files")) {
						if (!loadPlaylistFiles(plyDB, br, playlistIdMap)) {
							// something went wrong -> error text
							errorText += "\n- "
									+ context
											.getString(R.string.backup_load_err_playfiles);
							backupOk = false;
						}
					} else if (tableName.startsWith("preferences")) {
						if (!loadPreferences(context, br, ed)) {
							errorText += "\n- "
									+ context
											.getString(R.string.backup_load_err_prefs);
							backupOk = false;
						}
					}
				}
			}
			
			// Runs after all blocks are read, so the alarm and playlist maps are complete before
			// sound settings are rewritten.
			if (!remapMediaReferences(context, alDB, alarmIdMap, playlistIdMap)) {
				errorText += "\n- "
						+ context.getString(R.string.error_unknown);
				backupOk = false;
			}
			
			// restored preferences are committed first, so restoreAwakeMusic reads the restored sound
			ed.commit();
			if (!restoreAwakeMusic(context, prefs, ed, oryAwMusic,
					playlistIdMap)) {
				errorText += "\n- "
						+ context.getString(R.string.error_unknown);
				backupOk = false;
			}
			
			// remove unnecessary data
			ed.remove("alarmLast");
			// Removes alarmLast whether it existed before the restore or came from the file.
			ed.commit();
			
			statusText += "\n\n";
			// Any text in errorText, including notices about duplicates, replaces the success
			// message; backupOk then picks the small or the full error wording.
			if (errorText.length() == 0)
				statusText += context.getString(R.string.backup_load_ok);
			else {
				statusText += context
						.getString(backupOk ? R.string.backup_load_error_small
								: R.string.backup_load_error)
						+ errorText;
			}
		} catch (Exception e) {
			// After a failure here the clear notice, if any, the general restore error and the
			// restart notice are returned.
			Logger.logStackTrace(e);
			statusText += "\n\n"
					+ context.getString(R.string.backup_load_error);
		} finally {
			// The reader is closed here in every case, so callers must not reuse it.
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
					Logger.logStackTrace(e);
				}
			}
		}
		
		// The restart notice is appended after both success and failure.
		statusText += "\n\n"
				+ context.getString(R.string.backup_load_restart);
		return statusText;
	}
	
	/**
	 * Inserts each alarm row as a new record, converting older formats, and maps its old _id to
	 * the inserted id. A failing row is logged and skipped while the others continue; the result
	 * is false if any row failed.
	 */
	private static boolean loadAlarms(AlarmDatabase alDB, BufferedReader br,
			Map<Long, Long> idMap, int backVersion) throws IOException {
		boolean result = true;
		Vector lines = readLines(br);
		if (lines != null && lines.size() > 0) {
			ContentValues alValues;
			String row;
			for (int i = 0; i < lines.size(); i++) {
				row = (String) lines.elementAt(i);
				try {
					String[] alColumnsVers = alarmColumns;
					// Version 1 files have no volume field, so their rows are parsed against every
					// column except the last.
					if (backVersion == 1) {
						alColumnsVers = new String[alarmColumns.length - 1];
						for (int j = 0; j < alColumnsVers.length; j++) {
							alColumnsVers[j] = alarmColumns[j];
						}
					}
					alValues = parseRow(row, alColumnsVers);
					
					// The id from the file is removed so the database assigns a new one; the
					// old/new pair feeds loadLinks and remapMediaReferences.
					long oldId = alValues.getAsLong("_id");
					alValues.remove("_id");
					
					// Before version 2, volume is derived from sleeper and sleeper2. Equal values
					// such as 40 and 40 set volume to 40. With 20 and 80, volume becomes 20 and
					// sleeper becomes 20 + (80 - 20) / 2 = 50.
					if (backVersion < 2) {
						int sleeper = alValues
								.getAsInteger("sleeper");
						int sleeper2 = alValues
								.getAsInteger("sleeper2");
						
						if (sleeper == sleeper2)
							alValues.put("volume", sleeper);
						else {
							int newVolume = sleeper + (sleeper2 - sleeper) / 2;
							alValues.put("sleeper", newVolume);
							alValues.put("volume", sleeper);
							alValues.put("sleeper2", sleeper2);
						}
					}
					
					if (backVersion < 3) {
						// convert 'motiv' to the newer format
						String motiv = alValues
								.getAsString("motiv");
						// With the 1| prefix and its own pipes escaped, the old motiv text becomes
						// a single field of the newer pipe-separated format.
						motiv = "1|" + DeviceUtils.escapePipe(motiv);
						alValues.put("motiv", motiv);
						
						// removing enters from 'desc'.
						String desc = alValues
								.getAsString("desc");
						desc = desc.replace("\n", "  ");
						alValues.put("desc", desc);
					}
					
					// always reset skips,timeM,fsnooze,defaults
					alValues.put("skips", 0);
					// timeM, fsnooze_u and defaults are not among the backed-up columns, so these
					// puts add them rather than overwrite them.
					alValues.put("timeM", 0);
					alValues.put("fsnooze_u", 0);
					alValues.put("defaults", 0);
					
					long newId = alDB.insertValues(alValues);
					idMap.put(oldId, newId);
				} catch (Exception e) {
					Logger.logExceptionWithDetails(e, "Can't load: " + row);
					result = false;
				}
			}
		}
		return result;
	}
	
	/**
	 * Inserts barcode rows by position and returns the flag bits listed in restoreBackup. A code
	 * that already exists is not inserted; its old id is mapped to the stored row so that links
	 * still resolve.
	 */
	private static int loadBarcodes(BarcodeDatabase bcDB, BufferedReader br,
			Map<Long, Long> idMap) throws IOException {
		int resultFlags = 0;
		Vector lines = readLines(br);
		if (lines != null && lines.size() > 0) {
			ContentValues bcValues;
			String row;
			String[] vals;
			for (int i = 0; i < lines.size(); i++) {
				row = (String) lines.elementAt(i);
				try {
					// split drops trailing empty strings, so the separator written after the last
					// value adds no element.
					vals = row.split(DeviceUtils.listSeparator);
					
					// name duplication
					if (bcDB.countCodesByCode(DeviceUtils.unescapeSpecial(vals[0])) > 0) {
						resultFlags |= 0x02;
						// Links to the skipped code go to the stored code with the same value.
						Cursor stored = bcDB.queryCodeByValue(DeviceUtils.unescapeSpecial(vals[0]));
						stored.moveToFirst();
						idMap.put(Long.valueOf(vals[2]), stored.getLong(stored.getColumnIndex("_id")));
						stored.close();
						continue;
					}
					
					// dupl. of desc.
					vals[1] = DeviceUtils.unescapeSpecial(vals[1]);
					boolean descUsed = bcDB.countCodesByDesc(vals[1]) > 0;
					// Keeps renaming until the description is unused, querying the database on
					// each try.
					while (descUsed) {
						vals[1] = DeviceUtils.nextCopyName(vals[1]);
						resultFlags |= 0x04;
						descUsed = bcDB.countCodesByDesc(vals[1]) > 0;
					}
					
					long oldId = Long.valueOf(vals[2]);
					bcValues = new ContentValues();
					bcValues.put("code", DeviceUtils.unescapeSpecial(vals[0]));
					bcValues.put("desc", vals[1]);
					// Restored codes always start disabled with order_key 0, because these columns
					// are not in the backup.
					bcValues.put("enabled", false);
					bcValues.put("order_key", 0);
					
					long newId = bcDB.insertCodeValues(bcValues);
					idMap.put(oldId, newId);
				} catch (Exception e) {
					resultFlags |= 0x01;
					Logger.logExceptionWithDetails(e, "Can't load: " + row);
				}
			}
		}
		return resultFlags;
	}
	
	/**
	 * Inserts links with alarm and code ids translated through the maps. A link whose alarm or any
	 * of whose codes has no mapping throws while a null is unboxed, and the row counts as failed.
	 */
	private static boolean loadLinks(BarcodeDatabase bcDB, BufferedReader br,
			Map<Long, Long> alarmIdMap, Map<Long, Long> codeIdMap)
			throws IOException {
		boolean result = true;
		Vector lines = readLines(br);
		if (lines != null && lines.size() > 0) {
			ContentValues linkValues;
			String row;
			String[] vals;
			for (int i = 0; i < lines.size(); i++) {
				row = (String) lines.elementAt(i);
				try {
					vals = row.split(DeviceUtils.listSeparator);
					
					// skip links without codes
					if (vals[1].length() == 0)
						continue;
					
					long alarmId = alarmIdMap.get(Long.valueOf(vals[0]));
					Pair<String, String> remappedIds = remapIds(vals[1],
							vals[2], codeIdMap);
					
					linkValues = new ContentValues();
					linkValues.put("alarmId", alarmId);
					linkValues
							.put("codes", remappedIds.first);
					linkValues.put("lock", remappedIds.second);
					// random is copied as read, without translation.
					linkValues.put("random", vals[3]);
					
					bcDB.insertLinkValues(linkValues);
				} catch (Exception e) {
					Logger.logStackTrace(e);
					result = false;
				}
			}
		}
		return result;
	}
	
	/**
	 * @param barcodeIds
	 * @param lockId
	 * @param codeIdMap
	 * @return new barcodeIds as first, new lockId as second
	 */
	private static Pair remapIds(String barcodeIds, String lockId,
			Map<Long, Long> codeIdMap) {
		// Translates each pipe-separated old code id: with codeIdMap {4=10, 7=12}, codes 4|7
		// become 10|12 and lock 7 becomes 12. The caller skips empty code lists, so at least one
		// id is appended before the trailing pipe is cut. An empty lock string stays empty.
		String[] idsToRemap = barcodeIds.split("\\|");
		String remappedIds = "";
		for (String id : idsToRemap) {
			long remapped = codeIdMap.get(Long.valueOf(id));
			remappedIds += remapped + "|";
		}
		remappedIds = remappedIds.substring(0, remappedIds.length() - 1);
		
		// remap lockIds
		String remappedLocks = "";
		if (lockId.length() > 0) {
			String[] locksToRemap = lockId.split(
					"\\|");
			if (locksToRemap.length != 0) {
				for (String id : locksToRemap) {
					long remapped = codeIdMap.get(Long.valueOf(id));
					remappedLocks += remapped + "|";
				}
				remappedLocks = remappedLocks.substring(0,
						remappedLocks.length() - 1);
			}
		}
		
		return new Pair(remappedIds, remappedLocks);
	}
	
	/**
	 * Adds each playlist under an unused name, renaming it with nextCopyName on a clash, and maps
	 * its old id to the new one.
	 */
	private static int loadPlaylists(PlaylistDatabase plyDB,
			BufferedReader br, Map<Long, Long> idMap) throws IOException {
		int resultFlags = 0;
		Vector lines = readLines(br);
		if (lines != null && lines.size() > 0) {
			String row;
			String[] vals;
			for (int i = 0; i < lines.size(); i++) {
				row = (String) lines.elementAt(i);
				try {
					vals = row.split(DeviceUtils.listSeparator);
					
					long oldId = Long.valueOf(vals[0]);
					
					vals[1] = DeviceUtils.unescapeSpecial(vals[1]);
					boolean nameUsed = plyDB.countListsNamed(vals[1]) > 0;
					while (nameUsed) {
						vals[1] = DeviceUtils.nextCopyName(vals[1]);
						resultFlags |= 0x02;
						nameUsed = plyDB.countListsNamed(vals[1]) > 0;
					}
					
					long newId = plyDB.addList(vals[1]);
					idMap.put(oldId, newId);
				} catch (Exception e) {
					resultFlags |= 0x01;
					Logger.logExceptionWithDetails(e, "Can't load: " + row);
				}
			}
		}
		return resultFlags;
	}
	
	/**
	 * Inserts playlist file rows with listId rewritten to the restored playlist's id. A list id
	 * missing from the map is put as null instead of failing the row.
	 */
	private static boolean loadPlaylistFiles(PlaylistDatabase plyDB,
			BufferedReader br, Map<Long, Long> idMap) throws IOException {
		boolean result = true;
		Vector lines = readLines(br);
		if (lines != null && lines.size() > 0) {
			ContentValues fValues;
			String row;
			for (int i = 0; i < lines.size(); i++) {
				row = (String) lines.elementAt(i);
				try {
					fValues = parseRow(row, fileColumns);
					
					long listId = fValues.getAsLong("listId");
					fValues.put("listId", idMap.get(listId));
					
					plyDB.addFile(fValues);
				} catch (Exception e) {
					Logger.logExceptionWithDetails(e, "Can't load: " + row);
					result = false;
				}
			}
		}
		return result;
	}
	
	/**
	 * try to remap loaded playlist IDs to correct ones
	 * 
	 * @param context
	 * @param alDB
	 * @param alarmIdMap
	 * @param listIdMap
	 * @return true if remap was successful
	 */
	private static boolean remapMediaReferences(Context context,
			AlarmDatabase alDB, Map<Long, Long> alarmIdMap,
			Map<Long, Long> listIdMap) {
		// These two columns hold the encoded sound entries that may refer to a playlist.
		String[] soundFields = new String[] { "sound",
				"snooze" };
		
		Cursor c;
		boolean result = true;
		// Only alarms inserted by this restore are visited; alarms that already existed keep their
		// sound settings.
		for (Long alNewId : alarmIdMap.values()) {
			try {
				c = alDB.queryAlarmById(alNewId, soundFields);
				
				for (int i = 0; i < soundFields.length; i++) {
					ReplaceResult replResult = remapSetting(context,
							c.getString(i), listIdMap);
					// A column is written back only when remapSetting changed it. A missing
					// playlist still writes the fallback title but makes the result false.
					if (replResult.replaced) {
						alDB.updateAlarmField(alNewId, soundFields[i],
								replResult.value);
						if (!replResult.ok)
							result = false;
					}
				}
				
				c.close();
			} catch (Exception e) {
				Logger.logStackTrace(e);
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * try to remap loaded 'restored' awake music to correct playlist ID
	 * 
	 * @param context
	 * @param prefs
	 * @param ed
	 * @param oryAwMusic
	 * @param listIdMap
	 * @return true if remap was successful
	 */
	private static boolean restoreAwakeMusic(Context context,
			SharedPreferences prefs, Editor ed, String oryAwMusic,
			Map<Long, Long> listIdMap) {
		// oryAwMusic was read before any backup preference was loaded, so an equal value means the
		// file did not change this setting.
		boolean result = true;
		// remap 'restored' awake music
		String newAwMusic = prefs.getString(
				context.getString(R.string.awake_music_key), "");
		// something happened ?
		if (newAwMusic.equals(oryAwMusic) || newAwMusic.length() == 0) // no
			return true;
		
		ReplaceResult replResult = remapSetting(context, newAwMusic, listIdMap);
		// This commit writes immediately; restoreBackup commits the same editor again afterwards.
		if (replResult.replaced)
			ed.putString(context.getString(R.string.awake_music_key),
					replResult.value).commit();
		if (!replResult.ok)
			result = false;
		
		return result;
	}
	
	/**
	 * if sound type is playlist, try to remap its ID to the restored
	 * playlist's ID
	 * 
	 * @param context
	 * @param encodedSound
	 * @param listIdMap
	 * @return replaceResult
	 */
	private static ReplaceResult remapSetting(Context context,
			String encodedSound, Map<Long, Long> listIdMap) {
		ReplaceResult result = new ReplaceResult();
		// The entry is split on pipes. With listIdMap {5=9}, 3|5|a|b|c is re-encoded by
		// AudioUtils.encodeEntry with id 9 and the fields a, b and c. Entries of any other type
		// come back unchanged with replaced false.
		String[] sVals = encodedSound.split("\\|");
		// An empty or non-numeric type throws NumberFormatException, which remapMediaReferences
		// catches for each alarm.
		int type = Integer.valueOf(sVals[0]);
		if (type == 3) {
			long id = Long.valueOf(sVals[1]);
			Long newId = listIdMap.get(id);
			if (newId != null) {
				// encode again with the new playlist ID
				result.value = AudioUtils.encodeEntry(type, newId, sVals[2],
						sVals[3], sVals[4]);
			} else {
				// playlist ID unknown
				result.ok = false;
				// The setting is replaced by the title of the fourth field, and replaced is still
				// set so callers store it.
				result.value = AudioUtils.getSoundTitle(context, sVals[3]);
			}
			result.replaced = true;
		} else {
			result.value = encodedSound;
		}
		return result;
	}
	
	/**
	 * Each entry is written as type code, key and value joined by the list separator, then
	 * Base64-encoded onto its own lines.
	 */
	private static void writePreferences(Context context, BufferedWriter out)
			throws IOException {
		out.append(DeviceUtils.lineSeparator + separator
				+ DeviceUtils.lineSeparator + "preferences"
				+ DeviceUtils.lineSeparator);
		SharedPreferences prefs = PreferencesHelper
				.getPreferences(context);
		
		Map<String, ?> prefMap = prefs.getAll();
		for (String key : ignoredPreferenceKeys) {
			prefMap.remove(key);
		}
		
		Set<? extends Entry<String, ?>> prefs_set = prefMap.entrySet();
		String key;
		int valType;
		Object valO;
		
		for (Entry<String, ?> e : prefs_set) {
			key = e.getKey();
			valO = e.getValue();
			
			// Type codes are 1 Boolean, 2 Float, 3 Integer, 4 Long and 5 String. Any other type is
			// written with code 0 and its toString value, and loadPreferences has no case for 0.
			valType = 0;
			if (valO instanceof Boolean) {
				valType = 1;
			} else if (valO instanceof Float) {
				valType = 2;
			} else if (valO instanceof Integer) {
				valType = 3;
			} else if (valO instanceof Long) {
				valType = 4;
			} else if (valO instanceof String) {
				valType = 5;
				// Only strings are escaped, matching loadPreferences, which unescapes only type 5.
				valO = DeviceUtils.escapeSpecial((String) valO);
			}
			
			String line = valType + DeviceUtils.listSeparator + key
					+ DeviceUtils.listSeparator + valO;
			// Base64.DEFAULT wraps long output and ends it with a newline, so together with the
			// appended line separator each entry ends in an empty line, the boundary
			// loadPreferences looks for.
			line = Base64.encodeToString(line.getBytes(), Base64.DEFAULT);
			out.append(line + DeviceUtils.lineSeparator);
		}
	}
	
	/**
	 * Reads entries until the end of input, so preferences must be the last block.
	 */
	private static boolean loadPreferences(Context context, BufferedReader br,
			Editor ed) throws IOException {
		boolean result = true;
		String line;
		while ((line = br.readLine()) != null) {
			try {
				StringBuilder lines = new StringBuilder(line);
				// Joins the wrapped Base64 lines of one entry until the empty line that ends it.
				while ((line = br.readLine()) != null && line.length() != 0) {
					lines.append(line);
				}
				
				String decodedBytes = new String(Base64.decode(
						lines.toString(), Base64.DEFAULT));
				
				// The limit of -1 keeps an empty trailing value, so an empty string preference
				// still splits into three parts. Any other part count is skipped without counting
				// as a failure.
				String[] vals = decodedBytes.split(DeviceUtils.listSeparator, -1);
				if (vals.length != 3)
					continue;
				String key = vals[1];
				// An unparsable number throws and fails only this entry; later entries are still
				// read.
				switch (Integer.valueOf(vals[0])) {
				case 1:
					ed.putBoolean(key, Boolean.valueOf(vals[2]));
					break;
				case 2:
					ed.putFloat(key, Float.valueOf(vals[2]));
					break;
				case 3:
					ed.putInt(key, Integer.valueOf(vals[2]));
					break;
				case 4:
					ed.putLong(key, Long.valueOf(vals[2]));
					break;
				case 5:
					String val = String.valueOf(DeviceUtils.unescapeSpecial(vals[2]));
					ed.putString(key, val);
					break;
				}
			} catch (Exception e) {
				Logger.logStackTrace(e);
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * 
	 * @param ctx
	 * @return null if external storage is readable and writable
	 */
	public static String checkExternalStorage(Context ctx) {
		// Only MEDIA_MOUNTED passes; read-only or unmounted storage returns the not-mounted error
		// text.
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state))
			return ctx.getString(R.string.error_external_notmounted);
		else
			return null;
	}
	
	/**
	 * 
	 * @param br
	 * @return readBackupVersion | ret_value &lt; 0 - error / cannot read
	 *         version
	 * @throws IOException
	 */
	public static int readBackupVersion(Context ctx, BufferedReader br)
			throws IOException {
		// Skips any leading lines up to the header, then up to the version tag. The result is -1
		// when there is no header and -2 when there is no version line, and a non-numeric version
		// throws NumberFormatException. On return the reader stands just after the version line.
		String line = br.readLine();
		while (line != null && !line.startsWith(backupHeader)) {
			line = br.readLine();
		}
		
		if (line != null && line.startsWith(backupHeader)) {
			line = br.readLine();
			while (line != null && !line.startsWith(versionTag)) {
				line = br.readLine();
			}
			if (line != null && line.startsWith(versionTag))
				return Integer
						.valueOf(line.substring(versionTag.length()));
			else
				return -2;
		} else
			return -1;
	}
	
	/**
	 * Writes a blank line, the separator, the table name, the rows and a closing separator for
	 * readLines to stop at. The cursor is closed in every case, including an empty table, which
	 * writes nothing.
	 */
	private static void writeTable(String tableName, Cursor cursor,
			BufferedWriter out, String[] keys) throws IOException {
		try {
			if (cursor.getCount() == 0)
				return;
			out.append(DeviceUtils.lineSeparator + separator
					+ DeviceUtils.lineSeparator + tableName
					+ DeviceUtils.lineSeparator);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				writeRow(cursor, out, keys);
				cursor.moveToNext();
			}
			out.append(separator + DeviceUtils.lineSeparator);
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Each value is escaped and followed by the list separator, including the last one, so every
	 * row ends with a separator.
	 */
	private static void writeRow(Cursor cursor, BufferedWriter out,
			String[] keys) throws IOException {
		String val;
		for (String k : keys) {
			val = cursor.getString(cursor.getColumnIndex(k));
			val = DeviceUtils.escapeSpecial(val);
			out.append(val + DeviceUtils.listSeparator);
		}
		out.append(DeviceUtils.lineSeparator);
	}
	
	/**
	 * Unescapes each field and stores it under the key at the same position, all as strings;
	 * callers convert with getAsLong or getAsInteger. A field count different from keys.length
	 * raises an Exception, which rethrow passes on unchanged.
	 */
	@SuppressWarnings("unchecked")
	protected static ContentValues parseRow(String row, String[] keys) {
		try {
			ContentValues vals = new ContentValues();
			int noKeys = keys.length;
			String[] values = row.split(DeviceUtils.listSeparator);
			
			if (values.length != noKeys)
				throw new Exception("vals.length=" + values.length
						+ " != noKeys=" + noKeys + " Info:" + row);
			
			String v;
			for (int i = 0; i < noKeys; i++) {
				v = values[i];
				v = DeviceUtils.unescapeSpecial(v);
				vals.put(keys[i], v);
			}
			return vals;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}
	
	/**
	 * The stream is read with the platform default charset, up to the first separator line.
	 */
	@SuppressWarnings("unchecked")
	protected static Vector readAllLines(FileInputStream inputStream)
			throws IOException {
		return readLines(new BufferedReader(new InputStreamReader(inputStream)));
	}
	
	/**
	 * Collects lines up to the end of input or the first separator line, which is consumed but not
	 * returned; the result is never null.
	 */
	@SuppressWarnings("unchecked")
	private static Vector readLines(BufferedReader br) throws IOException {
		Vector<String> rows = new Vector<String>();
		String row;
		while ((row = br.readLine()) != null && !row.startsWith(separator)) {
			rows.add(row);
		}
		return rows;
	}
	
	// rethrows any throwable unchanged, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so nothing is checked at runtime. T is inferred
		// as RuntimeException where it is called, letting checked exceptions pass without a throws
		// clause.
		throw (T) thrown;
	}
}
