/*
 * Keeps one process-wide writable SQLite handle on the alarms table and maps each alarm operation
 * onto a single insert, update, query or delete. The handle comes from AlarmDbHelper, which is
 * built on the storage context from DeviceUtils, and it opens as soon as the instance is built.
 * close() and open() let a caller release the file and take a new handle, in that order, before
 * any other method is used again. Most rows are addressed by "_id=" plus the row id. Query methods
 * hand open cursors back to the caller to close, while the single-value getters and hasSleeperTime
 * close their own.
 */
package com.soldezo.alarmclock.lib.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvatro.logger.Logger;
import com.velvatro.util.DeviceUtils;

public class AlarmDatabase {
	/**
	 * Created lazily by getInstance and kept for the life of the process, so every caller shares
	 * one handle.
	 */
	private static AlarmDatabase instance;
	private AlarmDbHelper helper;
	private final Context context;
    private SQLiteDatabase database;

    /**
     * Synchronized so two threads calling first at once still build only one instance; the
     * application context is kept so no Activity is held.
     */
    public static synchronized AlarmDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmDatabase(context.getApplicationContext());
        }
        return instance;
    }
	
	private AlarmDatabase(Context aContext) {
		// The helper is built on the context DeviceUtils returns, not the one passed in, so the
		// database file is resolved relative to that context.
		context = DeviceUtils.getStorageContext(aContext);
		helper = new AlarmDbHelper(context);
        // Opening here means database is non-null before any other method can run.
        open();
	}
	
	/**
	 * After this, the database field still points at the closed handle, so open() must be called
	 * before any other method is used again.
	 */
	public void close() {
		helper.close();
	}

    /**
     * On first use getWritableDatabase runs AlarmDbHelper.onCreate, or onUpgrade when the stored
     * version is older, before returning.
     */
    public void open() {
        database = helper.getWritableDatabase();
    }
	
	/**
	 * Returns the new row id, or -1 when insert fails. Every column in the schema is not null, so
	 * each one is filled here, including values the caller can't choose.
	 */
	public long insertAlarm(
			String time,
			String desc,
			String motiv,
			String days,
			String sound,
			boolean snoozeEnabled,
			String snooze,
			String methods,
			String methDiff,
			String app,
			int sleeper,
			int volume,
			int sleeper2,
			boolean vibrate,
			boolean awake,
			int fsnooze_s,
			int r_wums,
			String r_lock,
			String taskOrder,
			int awDelay,
			int awLeng,
			long skips,
			boolean dim)
	{
		ContentValues args = new ContentValues();
		// ContentValues stores booleans as 1 and 0 in SQLite, which is what the "enabled=1"
		// filters below match against.
		args.put("enabled", true);
		args.put("time", time);
		args.put("desc", desc);
		args.put("motiv", motiv);
		args.put("days", days);
		args.put("sound", sound);
		args.put("snooze", snooze);
		args.put("methods", methods);
		args.put("app", app);
		args.put("vibrate", vibrate);
		args.put("awake", awake);
		args.put("sleepertime", "");
		args.put("fsnooze_u", 0);
		args.put("fsnooze_s", fsnooze_s);
		args.put("r_wums", r_wums);
		args.put("r_lock", r_lock);
		args.put("snoozeEnabled", snoozeEnabled);
		args.put("sleeper", sleeper);
		args.put("volume", volume);
		args.put("sleeper2", sleeper2);
		args.put("taskOrder", taskOrder);
		args.put("methDiff", methDiff);
		args.put("awDelay", awDelay);
		args.put("awLeng", awLeng);
		args.put("dim", dim);
		args.put("skips", skips);
		// timeM starts at 0, so a new row sorts first in timeM-ordered queries until another value
		// is written to it.
		args.put("timeM", 0);
		args.put("defaults", false);
		return insertValues(args);
	}
	
	/**
	 * Writes the same columns as insertAlarm except timeM and defaults, which keep their stored
	 * values. Every update also re-enables the alarm and clears sleepertime. Returns true when at
	 * least one row matched; any exception is logged and turned into false.
	 */
	public boolean updateAlarm(
			long id,
			String time,
			String desc,
			String motiv,
			String days,
			String sound,
			boolean snoozeEnabled,
			String snooze,
			String methods,
			String methDiff,
			String app,
			int sleeper,
			int volume,
			int sleeper2,
			boolean vibrate,
			boolean awake,
			int fsnooze_s,
			int r_wums,
			String r_lock,
			String taskOrder,
			int awDelay,
			int awLeng,
			long skips,
			boolean dim) 
	{
		try {		
			ContentValues args = new ContentValues();
			args.put("enabled", true);
			args.put("time", time);
			args.put("desc", desc);
			args.put("motiv", motiv);
			args.put("days", days);
			args.put("sound", sound);
			args.put("snooze", snooze);
			args.put("methods", methods);
			args.put("app", app);
			args.put("vibrate", vibrate);
			args.put("awake", awake);
			args.put("sleepertime", "");
			args.put("fsnooze_u", 0);
			args.put("fsnooze_s", fsnooze_s);
			args.put("r_wums", r_wums);
			args.put("r_lock", r_lock);
			args.put("snoozeEnabled", snoozeEnabled);
			args.put("sleeper", sleeper);
			args.put("volume", volume);
			args.put("sleeper2", sleeper2);
			args.put("dim", dim);
			args.put("taskOrder", taskOrder);
			args.put("methDiff", methDiff);
			args.put("awDelay", awDelay);
			args.put("awLeng", awLeng);
			args.put("skips", skips);
			return database.update("alarms", args, "_id=" + id, null) > 0;
		} catch (Exception e) {
			Logger.logStackTrace(e);
			return false;
		}
	}
	
	/**
	 * Inserts the values as given. If any not-null column without a default is missing, insert
	 * returns -1.
	 */
	public long insertValues(ContentValues values) {
		return database.insert("alarms", null, values);
	}
	
	/**
	 * True only if a row with that id existed and was removed.
	 */
	public boolean deleteAlarm(long rowId) {
		return database.delete("alarms", "_id=" + rowId, null) > 0;
	}
	
	/**
	 * The caller's selection is joined after enabled=1 with AND. For example "days like '%1%'"
	 * becomes "enabled=1 AND days like '%1%'". Rows come back in ascending timeM order.
	 */
	public Cursor queryEnabledAlarms(String[] tableColumns, String selection) {
		if (selection != null) {
			selection = "enabled=1" + " AND " + selection;
		} else {
			selection = "enabled=1";
		}
		return database.query("alarms",
				tableColumns,
				selection,
				null, //where args
				null, //group by
				null, //having
				"timeM"); //order by
	
	}	
	
	/**
	 * Sorts on the time text column, so the order is by string comparison, not by numeric value.
	 */
	public Cursor queryAlarmsByTime(String[] tableColumns, String selection) {
		return database.query("alarms",
				tableColumns,
				selection,
				null, //where args
				null, //group by
				null, //having
				"time"); //order by
	
	}
	
	/**
	 * With null columns every column is returned, and rows come in no set order.
	 */
	public Cursor queryAllAlarms(String [] tableColumns) {
		return database.query("alarms",
				tableColumns,
				null, //where
				null, //where args
				null, //group by
				null, //having
				null); //order by		
	}
	
	public Cursor queryAlarms(String[] tableColumns, String selection) {
		return database.query("alarms",
				tableColumns,
				selection,
				null, //where args
				null, //group by
				null, //having
				null); //order by
	
	}
	
	/**
	 * Uses a distinct query on the row id and moves to the first row. If no row matches, the
	 * cursor is empty and moveToFirst leaves it after the last row, so callers must check before
	 * reading.
	 */
	public Cursor queryAlarmById(long rowId, String[] tableColumns) {
		Cursor cursor =
				database.query(
						true,
						"alarms",
						tableColumns,
						"_id=" + rowId, //where
						null, null, null, null, null
				);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	/**
	 * Passing null columns returns every column of the row.
	 */
	public Cursor getAlarm(long rowId) {
		return queryAlarmById(rowId, null);
	}

	/**
	 * Returns at most one row: the enabled alarm with the smallest timeM. Among rows with equal
	 * timeM, the order is not fixed.
	 */
	public Cursor queryNextEnabledAlarm(String[] tableColumns) {
		Cursor cursor =
				database.query(
						"alarms",
						tableColumns,
						"enabled=1",
						null, //where args
						null, //group by
						null, //having
						"timeM", //order by
						"1" //limit
				);
		if (cursor != null)
			cursor.moveToFirst();
		return cursor;
	}
	
	/**
	 * likeValue goes inside the quotes as given, so % and _ in it act as LIKE wildcards.
	 */
	public Cursor queryAlarmsLike(String key, String likeValue, String[] fields) {
		return
			database.query(
					"alarms", 
					fields, 
					key + " like '" + likeValue + "'", 
					null, 
					null, 
					null, 
					null);
	}
	
	public boolean setAlarmEnabled(long rowId, boolean enabled) {
		// args is declared outside the try so the catch block can log whether it was built before
		// the failure.
		ContentValues args = null;
		try {
			args = new ContentValues();
			args.put("enabled", enabled);
			return database.update("alarms", args, "_id=" + rowId, null) > 0;
		} catch(Exception e) {
			Logger.logError("alarm enabled: " + enabled);
			Logger.log("alarm id= " + rowId);
			Logger.log("db is " + (database == null ? "null" : "not null"));
			Logger.log("args is " + (args == null ? "null" : "not null"));
			return false;
		}
	}
	
	/**
	 * The new value is always stored as a string. SQLite's column affinity converts numeric text
	 * for integer columns such as skips.
	 */
	public boolean updateAlarmField(long rowId, String field, String newVal) {
		ContentValues args = new ContentValues();
		args.put(field, newVal);
		return database.update("alarms", args, "_id=" + rowId, null) > 0;
	}
	
	public int updateAlarmFields(long rowId, String[] field, String[] newVal) {
		return updateAlarmsWhere("_id=" + rowId, field, newVal);
	}
	
	/**
	 * Returns -1 without touching the database when the two arrays differ in length; otherwise it
	 * returns the number of rows updated. For example, fields {"time","desc"} with values
	 * {"07:30","Work"} set both columns in one update.
	 */
	public int updateAlarmsWhere(String where, String[] field, String []newValues) {
		int rt = -1;
		if (field.length == newValues.length) {
			ContentValues args = new ContentValues();
			for(int i=0; i<field.length; i++)
				args.put(field[i], newValues[i]);
			
			rt = database.update("alarms", args, where, null);
		}	
		return rt;
	}
	
	public boolean setAlarmTime(long rowId, String time) {
		return updateAlarmField(rowId, "time", time);
	}
	
	public boolean setSleeperTime(long rowId, String time) {
		return updateAlarmField(rowId, "sleepertime", time);
	}	
	
	public boolean setSkips(long rowId, long skips) {
		ContentValues args = new ContentValues();
		args.put("skips", skips);
		return database.update("alarms", args, "_id=" + rowId, null) > 0;
	}

	/**
	 * False both when sleepertime is empty and when no row has that id.
	 */
	public boolean hasSleeperTime(long rowId) {
		boolean hasSleeper = false;
		Cursor cursor = database.query(true, "alarms", new String[] {"sleepertime"},
				"_id=" + rowId,
				null, null, null, null, null
		);
		if (cursor.moveToFirst()) {
			String sleeper = cursor.getString(0);
			if (sleeper!= null && sleeper.length() > 0) {
				hasSleeper = true;
			}		
		}
		cursor.close();
		return hasSleeper;
	}
	
	/**
	 * Returns null when no row matches; otherwise getString returns the column value as text.
	 */
	public String getAlarmField(long rowId, String field) {
		Cursor cursor =
				database.query(
						true,
						"alarms",
						new String[] {field},
						"_id=" + rowId, //where
						null, null, null, null, null
				);
		String rt = null;
		if (cursor.moveToFirst()) {
			rt = cursor.getString(0);
		}
		cursor.close();
		return rt;
	}
	
	public String getAlarmTime(long rowId) {
		return getAlarmField(rowId, "time");
	}
	
	public String getAlarmDescription(long rowId) {
		return getAlarmField(rowId, "desc");
	}
	
	/**
	 * Returns 0 when no row matches, the same as a stored zero.
	 */
	public long getAlarmLongField(long rowId, String field) {
		Cursor cursor =
				database.query(
						true,
						"alarms",
						new String[] {field},
						"_id=" + rowId, //where
						null, null, null, null, null
				);
		long rt = 0;
		if (cursor.moveToFirst()) {
			rt = cursor.getLong(0);
		}
		cursor.close();
		return rt;
	}
	
	public long getSkips(long rowId) {
		return getAlarmLongField(rowId, "skips");
	}
	
	public int deleteAllAlarms() {
		// A where clause of "1" matches every row, so the returned count is the number of rows
		// removed.
		return database.delete("alarms", "1", null);
	}
	
	/**
	 * Logs each row as its column values joined by semicolons, reading them through getString.
	 */
	public void dumpAlarms() {
		Logger.log("printing all alarms info");
		Cursor c = queryAllAlarms(null);
		Logger.log("noAlarm: " + c.getCount());
		c.moveToFirst();
		while (c.isAfterLast() == false) {
			String aux = "";

			for (int i = 0; i < c.getColumnCount(); i++) {
				aux += c.getString(i) + ";";}

			Logger.log("id=" + aux);
			c.moveToNext();}
		c.close();
		Logger.log("all alarms printed");
	}
	
	/**
	 * This is the only alarm query that binds selectionArgs to ? placeholders in the selection.
	 */
	public Cursor queryAlarmsWithOrder(String[] tableColumns, String selection, String[] selectionArgs, String order){
		
		return database.query("alarms",
				tableColumns,
				selection,
				selectionArgs, //where args
				null, //group by
				null, //having
				order); //order by		
	}
}
