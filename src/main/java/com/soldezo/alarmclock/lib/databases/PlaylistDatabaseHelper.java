/*
 * Creates the version-1 "playlists_database" schema: a lists table of named rows, and a files
 * table whose rows carry name, path, ord and listId, all not null. onUpgrade does nothing, so
 * raising the version leaves existing tables as they are.
 */
package com.soldezo.alarmclock.lib.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class PlaylistDatabaseHelper extends SQLiteOpenHelper {

	PlaylistDatabaseHelper(Context context) {
		super(context, "playlists_database", null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table lists(_id integer primary key autoincrement, name text not null);");
		db.execSQL("create table files(_id integer primary key autoincrement, name text not null," +
									"path text not null,"+
									"ord integer not null,"+
									"listId integer not null" +
									");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// nothing to upgrade
	}
}
