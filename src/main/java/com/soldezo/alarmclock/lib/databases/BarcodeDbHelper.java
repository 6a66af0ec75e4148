/*
 * Creates code_database at schema version 3, with the codes and links tables. Upgrades from older
 * files add order_key and create links in version order.
 */
package com.soldezo.alarmclock.lib.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class BarcodeDbHelper extends SQLiteOpenHelper {	
	
	/**
	 * Version 3; a lower version on disk triggers onUpgrade.
	 */
	BarcodeDbHelper(Context context) {
		super(context, "code_database", null, 3);	
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL("create table codes("
			+"_id integer primary key autoincrement, "
			+"code text not null,"
			+"desc text not null,"
			+"enabled boolean not null,"
			+"order_key integer not null"
			+");");
		database.execSQL("create table links("
			+"_id integer primary key autoincrement, "
			+"alarmId integer not null,"
			+"codes text not null,"
			+"lock text not null,"
			+"random boolean not null"
			+");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database,
			int oldVersion, int newVersion) {
		if (oldVersion < 2) {
			database.execSQL("alter table codes"
					+" add column order_key integer not null default 0;");
			// Existing codes are seeded with their own _id as order_key, so they keep their
			// insertion order.
			database.execSQL("update codes set order_key=_id;");
		}
		if (oldVersion < 3) {
			// The links definition here must stay identical to the one in onCreate, so that
			// upgraded and new installs end up with the same table.
			database.execSQL("create table links("
					+"_id integer primary key autoincrement, "
					+"alarmId integer not null,"
					+"codes text not null,"
					+"lock text not null,"
					+"random boolean not null"
					+");");
		}
	}	
}
