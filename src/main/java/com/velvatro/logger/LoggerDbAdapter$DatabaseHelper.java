package com.velvatro.logger;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class LoggerDbAdapter$DatabaseHelper extends SQLiteOpenHelper {
	LoggerDbAdapter$DatabaseHelper(Context context) {
		super(context, "logger_data", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT never reuses ids, which deleteOldest and trimTo rely on for age order.
		db.execSQL("create table logger(_id integer primary key autoincrement, time integer not null,desc text not null);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { /* do nothing */ }
}
