/*
 * Creates and upgrades the alarms table in the database file "data" at schema version 9. onCreate
 * writes the full current schema for new installs. onUpgrade adds columns step by step to whatever
 * older version is on disk. A new column therefore has to be added in both places, with a version
 * bump.
 */
package com.soldezo.alarmclock.lib.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvatro.logger.Logger;

/**
 * Package-private, so the shown code builds it only from AlarmDatabase.
 */
class AlarmDbHelper extends SQLiteOpenHelper {

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Every column is not null, which is why AlarmDatabase.insertAlarm supplies a value for
		// each one.
		db.execSQL("create table alarms("
				+"_id integer primary key autoincrement, "
				+"time text not null,"
				+"timeM integer not null,"
				+"desc text not null,"
				+"motiv text not null,"
				+"enabled boolean not null,"
				+"days text not null,"
				+"sound text not null,"
				+"snooze text not null,"
				+"methods text not null,"
				+"app text not null,"
				+"sleeper integer not null,"
				+"defaults boolean not null,"
				+"vibrate boolean not null,"
				+"methDiff text not null,"
				+"snoozeEnabled boolean not null,"
				+"sleeper2 integer not null,"
				+"taskOrder text not null,"
				+"awDelay integer not null,"
				+"awLeng integer not null,"
				+"volume integer not null,"
				+"dim boolean not null,"
				+"awake boolean not null,"
				+"fsnooze_u integer not null,"
				+"fsnooze_s integer not null,"
				+"skips integer not null,"
				+"r_wums integer not null,"
				+"r_lock text not null,"
				+"sleepertime text not null"
				+");");
	}

	AlarmDbHelper(Context context)
	{
		// Raising the version number is what makes SQLiteOpenHelper call onUpgrade with the old
		// number on the next open.
		super(context, "data", null, 9);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Logger.log("updating alarms DB from " + oldVersion + " to " + newVersion);

		// These are separate ifs, not else-ifs, so an old database runs every later step in order.
		// A version 5 file, for example, gets the <6, <7, <8 and <9 blocks. Each added column
		// carries a default because SQLite won't add a not-null column without one, and existing
		// rows take that default.
		if (oldVersion < 4) {
			db.execSQL("alter table alarms" + " add column awake boolean not null default 0;");
		}
		if (oldVersion < 5) {
			db.execSQL("alter table alarms" + " add column app text not null default 0;");
			db.execSQL("alter table alarms" + " add column motiv text not null default '' "+";");
		}
		if (oldVersion < 6) {
			db.execSQL("alter table alarms" + " add column fsnooze_u integer not null default 0");
			db.execSQL("alter table alarms" + " add column fsnooze_s integer not null default 0");
		}
		if (oldVersion < 7) {
			db.execSQL("alter table alarms" + " add column skips integer not null default 0");
			db.execSQL("alter table alarms" + " add column r_wums integer not null default 0");
		}
		if (oldVersion < 8) {
			db.execSQL("alter table alarms" + " add column sleeper2 integer not null default 0");
			db.execSQL("alter table alarms" + " add column snoozeEnabled boolean not null default 1");
			db.execSQL("alter table alarms" + " add column taskOrder text not null default ''");
			db.execSQL("alter table alarms" + " add column methDiff text not null default ''");
			db.execSQL("alter table alarms" + " add column awDelay integer not null default 0");
			db.execSQL("alter table alarms" + " add column awLeng integer not null default 0");
			db.execSQL("alter table alarms" + " add column timeM integer not null default 0");
		}
		if (oldVersion < 9) {
			// Existing rows receive the default r_lock text given here.
			db.execSQL("alter table alarms" + " add column r_lock text not null default '00000000'");
		}
	}
}
