/*
 * Stores log entries in one SQLite table, logger, with autoincrement ids, a millisecond time and a
 * text prefixed by the app version code. open must be called once before any other method: it
 * creates the helper, opens the writable database and compiles the reused count statement, and
 * openDatabase repeats the last two steps after close. The oldest rows are those with the smallest
 * _id, which deleteOldest and trimTo rely on.
 */
package com.velvatro.logger;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.velvatro.util.DeviceUtils;

public class LoggerDbAdapter {
	private DatabaseHelper helper;
	private SQLiteDatabase db;
	private final Context context; 
	private String versionTag;
	private SQLiteStatement countStatement;

	public LoggerDbAdapter(Context ctx) {
		// The database lives in the context from DeviceUtils.getStorageContext, while the version
		// is read through the context passed in.
		this.context = DeviceUtils.getStorageContext(ctx);
		
		versionTag = null;
		try {
			PackageInfo manager = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		    // versionCode 42 gives the prefix "v42"; if the package lookup fails, "v??" is used.
		    versionTag = "v" + manager.versionCode;
		} catch (PackageManager.NameNotFoundException e) {	}
		
		if (versionTag == null) {
			versionTag = "v??";
		}
	}
	
	public LoggerDbAdapter open() {
		helper = new DatabaseHelper(context);
		openDatabase();
		return this;
	}
	
	public void close() {
		helper.close();
	}

	public synchronized void openDatabase() {
		db = helper.getWritableDatabase();
		// The compiled statement is bound to this database object, so it must be compiled again
		// whenever db is replaced.
		prepareCountStatement();
	}
	
	public long insert(long time, String desc) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("time", time);
		initialValues.put("desc", versionTag + ": " + desc);
		// Returns the new row id, or -1 if SQLiteDatabase.insert fails.
		return db.insert("logger", null, initialValues);
	}

	public Cursor queryAll() {
		return db.query("logger", new String[] {"time", "desc"}, null, null, null, null, null);
	}
	
	public void deleteOldest() {
		db.execSQL("delete from logger where _id= (select min(_id) from logger)");	
	}
	
	public int trimTo(int numberMustRemain) {
		// The argument is the number of oldest rows removed: trimTo(6) skips 5 ids in ascending
		// order, reads the sixth and deletes every id up to it, six rows in all.
		Cursor c = db.query("logger", new String[] {"_id"}, null, null, null, null, "_id", (numberMustRemain-1) +",1");
		c.moveToFirst();
		long minimumKeep = c.getLong(0);
		c.close();
		return db.delete("logger", "_id<=" + minimumKeep, null);
	}
	
	public int clear() {
		// A where clause of "1" makes SQLite delete all rows and still report how many were
		// removed.
		return db.delete("logger","1", null);
	}

	private synchronized void prepareCountStatement() {
		String countQuery = "select count(*) from logger";
		countStatement = db.compileStatement(countQuery);
	}

	public long count() {
		// Re-runs the compiled count(*) on each call.
		return countStatement.simpleQueryForLong();
	}

	static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, "logger_data", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table logger(_id integer primary key autoincrement, time integer not null,desc text not null);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { /* do nothing */ }
	}
}
