/*
 * Keeps one process-wide handle on code_database, which holds two tables. The codes table stores
 * barcode values and descriptions. The links table ties an alarm id to a pipe-separated text of
 * code ids, a lock string and a random flag. Its open/close lifecycle matches AlarmDatabase. Query
 * methods return open cursors for the caller to close, while counts and copyLinks close their own
 * statements and cursors. Link methods select rows by alarmId, except updateLinkField, which uses
 * the link's _id.
 */
package com.soldezo.alarmclock.lib.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velvatro.logger.Logger;
import com.velvatro.util.DeviceUtils;

public class BarcodeDatabase {
	private static BarcodeDatabase instance;
	private BarcodeDbHelper helper;
    private SQLiteDatabase database;
    private final Context context;

    /**
     * Created lazily from the application context; later calls return the same instance.
     */
    public static BarcodeDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new BarcodeDatabase(context.getApplicationContext());
        }
        return instance;
    }

	private BarcodeDatabase(Context aContext) {
		context = DeviceUtils.getStorageContext(aContext);
		helper = new BarcodeDbHelper(context);
        open();
	}	

	public void close() {
		helper.close();
	}

    public void open() {
        database = helper.getWritableDatabase();
    }
	
	/**
	 * New codes start disabled with order_key 0.
	 */
	public long insertCode(String code, String desc) {
		ContentValues cv = new ContentValues();
		cv.put("code", code);
		cv.put("desc", desc);
		cv.put("enabled", false);
		cv.put("order_key", 0);
		return insertCodeValues(cv);
	}
	
	public long insertCodeValues(ContentValues cv) {
		return database.insert("codes", null, cv);
	}
	
	public boolean deleteCode(long rowId) {
		return database.delete("codes", "_id=" + rowId, null) > 0;
	}
	
	public Cursor queryCodes(String[] columns) {
		return database.query("codes", columns, null, null, null, null, null);
	}
	
	public Cursor queryCodeById(long rowId, String[] columns) {
		Cursor c = database.query(true, "codes", columns, "_id=" + rowId, null, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}
	
	private String makePlaceholders(int len) {
	    // For len 3 this builds "?,?,?", and 2*len-1 is exactly that length. len must be at least
	    // 1, because a length of 0 gives a negative capacity, which StringBuilder rejects with an
	    // exception.
	    StringBuilder stringBuilder = new StringBuilder(2 * len - 1);
	    stringBuilder.append("?");
	    for (int i = 1; i < len; i++) {
	        stringBuilder.append(",?");
	    }
	    return stringBuilder.toString();
	}
	
	/**
	 * Each id is bound to its own placeholder rather than pasted into the SQL.
	 */
	public Cursor queryCodesByIds(String[] ids, String[] columns) {
		return database.query("codes", 
				columns, 
				"_id in (" + makePlaceholders(ids.length) + ")", 
				ids, 
				null, //group by
				null, //having
				null); //order by
	}
	
	public boolean updateCodeField(long rowId, String field, String newVal) {
		ContentValues args = new ContentValues();
		args.put(field, newVal);
		return database.update("codes", args, "_id=" + rowId, null) > 0;
	}	
	
	public Cursor queryCodeByValue(String value) {
		// Doubling single quotes keeps the value inside the literal; O'Neil, for example, becomes
		// O''Neil. A null value is concatenated as the text null.
		if (value != null) {
			value = value.replace("'", "''");
		}
		return database.query("codes", null, "code='" + value + "'", null, null, null, null);
	}
		
	/**
	 * where is appended as raw SQL, and simpleQueryForLong reads the single count value.
	 */
	public long countCodesWhere(String where) {
		SQLiteStatement stmt = database.compileStatement("select count(*) from codes where " + where);
		long count = stmt.simpleQueryForLong();
		stmt.close();
		return count;
	}
	
	public long countCodesByCode(String code) {
		if (code != null) {
			code = code.replace("'", "''");
		}
		return countCodesWhere("code='" + code + "'");
	}
	
	/**
	 * desc must be non-null, since replace is called on it directly.
	 */
	public long countCodesByDesc(String desc) {
		desc = desc.replace("'", "''");
		return countCodesWhere("desc='" + desc + "'");
	}
	
	/**
	 * Counts rows with this description other than row exclude.
	 */
	public long countCodesByDescExcluding(String desc, long exclude) {
		desc = desc.replace("'", "''");
		return countCodesWhere("desc='" + desc + "' AND _id!=" + exclude);
	}
	
	public int deleteAllCodes() {
		return database.delete("codes", null, null);
	}
	/**
	 * Links
	 */
	
	public long insertDefaultLink(long alarm) {
		return insertLink(alarm, "", false);
	}	
	
	public long insertLinkValues(ContentValues cv) {
		return database.insert("links", null, cv);
	}
	
	public long insertLink(long alarm, String codes, boolean rand) {
		return insertLinkWithLock(alarm, codes, "", rand);
	}
	
	/**
	 * Returns the new link row id, or -1 when insert fails.
	 */
	public long insertLinkWithLock(long alarm, String codes, String lock, boolean rand) {
		ContentValues cv = new ContentValues();
		cv.put("alarmId", alarm);
		cv.put("codes", codes);
		cv.put("lock", lock);
		cv.put("random", rand);
		return insertLinkValues(cv);
	}
	
	public boolean deleteLinksForAlarm(long alarm) {
		return database.delete("links", "alarmId=" + alarm, null) > 0;
	}	
	
	/**
	 * Updates every link row of the alarm and returns true if there was at least one.
	 */
	public boolean updateLinkCodes(long alarm, String codes, String lock) {
		ContentValues cvs = new ContentValues();
		cvs.put("codes", codes);
		cvs.put("lock", lock);
		return database.update("links", cvs, "alarmId=" + alarm, null) > 0;
	}
	
	public boolean setLinkRandom(long alarm, boolean rand) {
		ContentValues cvs = new ContentValues();
		cvs.put("random", rand);
		return database.update("links", cvs, "alarmId=" + alarm, null) > 0;
	}

	public Cursor queryLinksForAlarm(long alarm, String[] columns) {
		return database.query("links", columns, "alarmId=" + alarm, null, null, null, null);		
	}
	
	/**
	 * Copies content of "from" alarm to "to" alarm
	 */	
	public boolean copyLinks(long from, long to) {
		// Only the first link row of from is read. random is read back as an int because booleans
		// are stored as 1 and 0.
		Cursor c = database.query("links", new String[] {"codes", "lock", "random"},
				"alarmId=" + from, null, null, null, null);
		boolean rt = false;
		if (c.moveToFirst()) {
			ContentValues cv = new ContentValues();
			cv.put("codes", c.getString(0));
			cv.put("lock", c.getString(1));
			cv.put("random", c.getInt(2) != 0);
			//check if link for alarm already exists..
			SQLiteStatement stmt = database.compileStatement("select count(*) from links where alarmId=" + to);
			long existing = stmt.simpleQueryForLong();
			stmt.close();
			if (existing == 0) {
				cv.put("alarmId", to);
				rt = insertLinkValues(cv) != -1;
			} else
				rt = database.update("links", cv, "alarmId=" + to, null) > 0;
		}
		c.close();
		return rt;
	}
	
	
	/**
	 * Reassigns the rows instead of copying them, so from has no links afterwards.
	 */
	public boolean moveLinks(long from, long to) {
		ContentValues cv = new ContentValues();
		cv.put("alarmId", to);
		return database.update("links", cv, "alarmId=" + from, null) > 0;
	}	
	

	/**
	 * Links that belong to alarm except_id are left out of the result.
	 */
	public Cursor queryLinksWithCode(long code, long except_id, String[] columns) {
		// Matches one whole id of the pipe-separated codes text, so code 1 does not match 12 or 21.
		return database.query("links", columns, "'|' || codes || '|' like ?" +
				" and alarmId!=" + except_id , new String[] {"%|" + code + "|%"}, null, null, null);
	}
	
	public Cursor queryAllLinks(String[] columns) {
		return queryLinks(columns, null);
	}
	
	public Cursor queryLinks(String[] columns, String whereClause) {
		return database.query("links", columns, whereClause, null, null, null, null);
	}
	
	public int deleteAllLinks() {
		return database.delete("links", null, null);
	}	
	
	/**
	 * Selects by the link row's _id, unlike the other link methods, which use alarmId.
	 */
	public boolean updateLinkField(long rowId, String field, String newVal) {
		ContentValues args = new ContentValues();
		args.put(field, newVal);
		return database.update("links", args, "_id=" + rowId, null) > 0;
	}
	
	public void dumpAll() {
		Logger.log(buildDump());
	}
	
	/**
	 * Appends every codes row and then every links row, each as column values joined by
	 * semicolons, and closes both cursors.
	 */
	public String buildDump() {
		StringBuilder sb = new StringBuilder();
		sb.append("printing all barcodes info\n");
		Cursor c = queryCodes(null);
		if (c == null) {
			sb.append("c == null, cant print\n");
		} else {
			sb.append("noBarcodes: " + c.getCount() + "\n");
			c.moveToFirst();
			while (c.isAfterLast() == false) {
				String aux = "";
				for (int i=0; i<c.getColumnCount(); i++)
					aux += c.getString(i) + ";";
				sb.append(aux + "\n");
				c.moveToNext();
			}
			c.close();
		}
		Cursor l = queryAllLinks(null);
		if (l == null) {
			sb.append("c == null, cant print\n");
		} else {
			sb.append("noLinks: " + l.getCount() + "\n");
			l.moveToFirst();
			while (l.isAfterLast() == false) {
				String aux = "";
				for (int i=0; i<l.getColumnCount(); i++)
					aux += l.getString(i) + ";";
				sb.append(aux + "\n");
				l.moveToNext();
			}
			l.close();
		}
		sb.append("all barcodes printed\n");
		return sb.toString();
	}
}
