/*
 * Creates and versions the local SQLite database that holds the friend and location tables. The
 * CREATE statements are assembled from the contract constants when the class loads. onCreate runs
 * them on a fresh database. When DATABASE_VERSION is higher than the stored version, onUpgrade
 * drops both tables and rebuilds them, so every stored row is lost rather than migrated.
 */
package com.soldenia.wayr.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.soldenia.wayr.model.FriendReaderContract.FriendEntry;
import com.soldenia.wayr.model.LocationReaderContract.LocationEntry;

public class MySQLiteHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number triggers onUpgrade on existing installs, which erases all friend and
	 * location rows.
	 */
	private static final int DATABASE_VERSION = 5;
	private static final String DATABASE_NAME = "friends.db";
	
	private static final String TEXT_TYPE = " TEXT";
	private static final String COMMA_SEP = ",";
	/**
	 * Every column except _ID is declared TEXT, including times, flags, counts and coordinates.
	 * Comparisons and sorts on them therefore follow string order, so "10" sorts before "9".
	 */
	private static final String SQL_CREATE_FRIENDS_ENTRIES =
	    "CREATE TABLE " + FriendEntry.TABLE_NAME + " (" +
	    FriendEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
	    FriendEntry.COLUMN_NAME_FRIEND_USER_ID + TEXT_TYPE + COMMA_SEP +
	    FriendEntry.COLUMN_NAME_FRIEND_USER_NAME + TEXT_TYPE + COMMA_SEP +
	    FriendEntry.COLUMN_NAME_FRIEND_USER_PHONE + TEXT_TYPE + COMMA_SEP +
	    FriendEntry.COLUMN_NAME_FRIEND_RECORD_ID + TEXT_TYPE + COMMA_SEP +
	    FriendEntry.COLUMN_NAME_FRIEND_LAST_ACTIVITY_TIME + TEXT_TYPE + COMMA_SEP +
	    FriendEntry.COLUMN_NAME_FRIEND_LAST_POST_TIME + TEXT_TYPE + COMMA_SEP +
	    FriendEntry.COLUMN_NAME_FRIEND_BLOCKED + TEXT_TYPE + COMMA_SEP +
	    FriendEntry.COLUMN_NAME_FRIEND_MUTED + TEXT_TYPE + COMMA_SEP +
	    FriendEntry.COLUMN_NAME_FRIEND_SEND_STATUS + TEXT_TYPE + COMMA_SEP +
	    FriendEntry.COLUMN_NAME_FRIEND_TOTAL_UNREAD + TEXT_TYPE + COMMA_SEP +
	    FriendEntry.COLUMN_NAME_FRIEND_GEO_LAT + TEXT_TYPE + COMMA_SEP +
	    FriendEntry.COLUMN_NAME_FRIEND_GEO_LON + TEXT_TYPE + COMMA_SEP +
	    FriendEntry.COLUMN_NAME_FRIEND_IMAGE + TEXT_TYPE + COMMA_SEP +
	    FriendEntry.COLUMN_NAME_FRIEND_THUMB + TEXT_TYPE + COMMA_SEP +
	    FriendEntry.COLUMN_NAME_FRIEND_ADDRESS + TEXT_TYPE + COMMA_SEP +
	    FriendEntry.COLUMN_NAME_FRIEND_SYNC_STATUS + TEXT_TYPE +
	    " )";
	
	/**
	 * Same pattern as the friend table: an autoincrement _ID followed by TEXT columns.
	 */
	private static final String SQL_CREATE_LOCATIONS_ENTRIES =
		    "CREATE TABLE " + LocationEntry.TABLE_NAME + "(" +
		    LocationEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
		    LocationEntry.COLUMN_NAME_LOCATION_ID + TEXT_TYPE + COMMA_SEP +
		    LocationEntry.COLUMN_NAME_LOCATION_NAME + TEXT_TYPE + COMMA_SEP +
		    LocationEntry.COLUMN_NAME_LOCATION_TYPE + TEXT_TYPE + COMMA_SEP +
		    LocationEntry.COLUMN_NAME_LOCATION_GEO_LAT + TEXT_TYPE + COMMA_SEP +
		    LocationEntry.COLUMN_NAME_LOCATION_GEO_LON + TEXT_TYPE + COMMA_SEP +
		    LocationEntry.COLUMN_NAME_LOCATION_SYNC_STATUS + TEXT_TYPE
		    + " )";
	public MySQLiteHelper(Context context) {
		// Passing null selects the default cursor factory.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_FRIENDS_ENTRIES);
		db.execSQL(SQL_CREATE_LOCATIONS_ENTRIES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// The log tag is the friend contract's class name, not this helper's.
		Log.w(FriendReaderContract.class.getName(), "Upgrading database from version " + oldVersion + " to "
			        + newVersion + ", which will destroy all old data");
	    // IF EXISTS keeps the upgrade from failing when a table is already missing.
	    db.execSQL("DROP TABLE IF EXISTS " + FriendEntry.TABLE_NAME);
	    db.execSQL("DROP TABLE IF EXISTS " + LocationEntry.TABLE_NAME);
	    // Reuses onCreate so that fresh and upgraded databases get an identical schema.
	    onCreate(db);
	}

}
