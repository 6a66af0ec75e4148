/*
 * Stores playlists in a SQLite "lists" table and their music files in a "files" table, through one
 * shared instance that opens a writable database when it is built. Each file row points at its
 * list through listId, and removeList deletes only the list row, so that list's files stay until
 * removeFilesOfList is called with the same id. Order within a list comes from the ord column,
 * which addFileToList seeds from the new row id and updateFileOrder changes later. dumpInfo walks
 * each list and its files to build a text report.
 */
package com.soldezo.alarmclock.lib.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velvatro.logger.Logger;
import com.velvatro.util.DeviceUtils;

public class PlaylistDatabase {
	private PlaylistDatabaseHelper helper;
	/**
	 * Set by open() in the constructor and replaced by each later open(); once close() has closed
	 * the helper, open() has to run again before this handle is used.
	 */
	private SQLiteDatabase database;
	private final Context context;

	private static PlaylistDatabase instance = null;
	
	/**
	 * Builds the instance on the first call from the application context rather than ctx itself;
	 * later calls ignore their argument.
	 */
	public static PlaylistDatabase getInstance(Context ctx) {
		if (instance == null) {
			instance = new PlaylistDatabase(ctx.getApplicationContext());
		}
		return instance;
	}
	
	private PlaylistDatabase(Context ctx) {
		// The helper is built on the context that DeviceUtils.getStorageContext returns, so the
		// database file goes wherever that context puts it.
		context = DeviceUtils.getStorageContext(ctx);
		helper = new PlaylistDatabaseHelper(context);
		open();
	}
	
	public void close() {
		helper.close();
	}
	
	public void open() {
		database = helper.getWritableDatabase();
	}

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails, for example on a null name,
	 * which the not-null column rejects.
	 */
	public long addList(String name) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		return database.insert("lists", null, cv);
	}
	
	/**
	 * True only when a row with this id existed and was deleted.
	 */
	public boolean removeList(long id) {
		return database.delete("lists", "_id=" + id, null) > 0;
	}

	public Cursor queryLists(String[] columns) {
		return database.query("lists", columns, null, null, null, null, null);
	}
	
	public Cursor queryList(long id, String[] columns) {
		return database.query("lists", columns, "_id=" + id, null, null, null, null);		
	}
	
	/**
	 * field is used as a column name in the update; returns false when no list has this id.
	 */
	public boolean updateListField(long id, String field, String value) {
		ContentValues values = new ContentValues();
		values.put(field, value);
	    return database.update("lists", values, "_id=" + id, null) > 0;
	}

	/**
	 * Single quotes are doubled, so a name such as O'Neil becomes 'O''Neil' inside the SQL literal
	 * passed to countLists.
	 */
	public long countListsNamed(String name) {
		name = name.replace("'", "''");
		return countLists("name='" + name + "'");
	}
	
	public long countOtherListsNamed(String name, long id) {
		name = name.replace("'", "''");
		return countLists("name='" + name + "' AND _id!=" + id);
	}
	
	/**
	 * condition goes after "where" unchanged, so it must be a full SQL expression; the statement
	 * is closed in finally even when the query throws.
	 */
	public long countLists(String condition) {
		SQLiteStatement s = database.compileStatement("select count(*) from lists where " + condition);
		try {
			return s.simpleQueryForLong();
		} finally {
			s.close();
		}
	}

	public int removeAllLists() {
		return database.delete("lists", null, null);
	}
	

	public long addFile(ContentValues values) {
		return database.insert("files", null, values);
	}
	
	/**
	 * The row is inserted with ord 0 because the column is not null, then ord is set to the new
	 * row id, so later files sort after earlier ones; a row that gets id 17 ends with ord 17. If
	 * the insert fails, id is -1 and the update matches no row.
	 */
	public long addFileToList(long listId, String musicFileName, String musicFileParent) {
		ContentValues values = new ContentValues();
		values.put("listId", listId);
		values.put("name", musicFileName);
		values.put("path", musicFileParent);

		values.put("ord", 0);
		long id = addFile(values);
		
		values = new ContentValues();
		values.put("ord", id);
	    database.update("files", values, "_id=" + id, null);
		return id;
	}
	
	public Cursor queryFiles(String[] columns) {
		return queryFiles(columns, null);
	}
	
	/**
	 * A null orderBy leaves the row order up to SQLite.
	 */
	public Cursor queryFiles(String[] columns, String orderBy) {
		return database.query("files", columns, null, null, null, null, orderBy);
	}
	
	public Cursor queryListFiles(long listId, String[] columns, String orderBy) {
		return database.query("files", columns, "listId=" + listId, null, null, null, orderBy);
	}
	
	/**
	 * Returns 0 for a list with no files and for an unknown id.
	 */
	public long countFiles(long listId) {
		SQLiteStatement s = database.compileStatement("select count(*) from files where listId=" + listId);
		try {
			return s.simpleQueryForLong();
		} finally {
			s.close();
		}
	}
	

	public boolean removeFile(long id) {
		return database.delete("files", "_id=" + id, null) > 0;
	}
	
	public int removeFilesOfList(long listId) {
		return database.delete("files", "listId=" + listId, null);
	}
	
	public int removeAllFiles() {
		return database.delete("files", null, null);
	}
	
	/**
	 * Replaces the ord that addFileToList seeded; returns false when no file has this id.
	 */
	public boolean updateFileOrder(long fileId, int order) {
		ContentValues values = new ContentValues();
		values.put("ord", order);
	    return database.update("files", values, "_id=" + fileId, null) > 0;		
	}

	
	//// GENERAL QUERY
	
	public void logDump() {
		Logger.log(dumpInfo());
	}

	/**
	 * For each list, a second query fetches its files sorted by ord and adds one line per file,
	 * with its columns separated by "; "; each inner cursor is closed before the next list is
	 * read.
	 */
	public String dumpInfo() {
		Cursor c1, c2;
		StringBuilder sb = new StringBuilder();

		sb.append("printing all Lists info\n");
		sb.append("---------------------------\n");

		c1 = queryLists(new String[] {"_id", "name"});
		sb.append( "noLists: " + c1.getCount() + "\n");
		String line;
		for (c1.moveToFirst(); ! c1.isAfterLast(); c1.moveToNext()) {
			long listId = c1.getLong(0);
			c2 = queryListFiles(listId, new String[] {"_id", "listId", "ord", "name", "path"}, "ord");
			sb.append(listId + ": " + c1.getString(1) + " noFiles:" + c2.getCount() + "\n");
			for (c2.moveToFirst(); ! c2.isAfterLast(); c2.moveToNext()) {
				line = "";
				for(int i =0; i < c2.getColumnCount(); i++) {
					line += c2.getString(i) + "; ";
				}
				sb.append( line + "\n");
			}
			c2.close();
		}
		c1.close();
		sb.append( "---------------------------\n");
		
		return sb.toString();
	}
}
