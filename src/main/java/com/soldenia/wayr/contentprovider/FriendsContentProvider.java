/*
 * Exposes MySQLiteHelper's friend table through ContentResolver calls. A UriMatcher tells the
 * table URI from a single-row URI. The where and whereArgs helpers turn a row URI into an _id
 * condition placed in front of any caller selection, and query, update and delete pass both
 * helpers' results to SQLite. Insert accepts only the table URI.
 */
package com.soldenia.wayr.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.soldenia.wayr.model.FriendReaderContract.FriendEntry;
import com.soldenia.wayr.model.MySQLiteHelper;

/**
 * The local friend table, whole at CONTENT_URI and one row at CONTENT_URI/<_id>. Every change
 * notifies CONTENT_URI, so loaders on it follow.
 */
public class FriendsContentProvider extends ContentProvider {

	private static final String AUTHORITY = "com.soldenia.wayr.contentprovider";
	private static final String BASE_PATH = "friends";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

	private static final int FRIENDS = 10;
	private static final int FRIEND_ID = 20;
	/**
	 * Any URI not added below matches as NO_MATCH, which where and insert reject.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sURIMatcher.addURI(AUTHORITY, BASE_PATH, FRIENDS);
		// The # matches only a numeric segment, so friends/12 matches and friends/abc does not.
		sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", FRIEND_ID);
	}

	private MySQLiteHelper database;

	@Override
	public boolean onCreate() {
		// The helper opens the database on the first getReadableDatabase or getWritableDatabase
		// call, so onCreate does no disk work.
		database = new MySQLiteHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = database.getReadableDatabase().query(FriendEntry.TABLE_NAME, projection,
				where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
		// Watches CONTENT_URI rather than the requested URI, so a single-row cursor also reloads
		// when any row changes.
		cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// A row URI is rejected here, so inserts always go to the table URI.
		if (sURIMatcher.match(uri) != FRIENDS) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		long id = database.getWritableDatabase().insert(FriendEntry.TABLE_NAME, null, values);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		// The returned URI addresses the new row by the id SQLite assigned.
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Returns the number of rows removed; a null selection on the table URI removes every row.
		int rows = database.getWritableDatabase().delete(FriendEntry.TABLE_NAME, where(uri, selection), whereArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return rows;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// A row that no longer exists updates nothing and returns 0; observers are notified
		// anyway.
		int rows = database.getWritableDatabase().update(FriendEntry.TABLE_NAME, values, where(uri, selection), whereArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return rows;
	}

	/**
	 * The selection for a URI: a single-row URI adds its _id as the first argument.
	 */
	private static String where(Uri uri, String selection) {
		switch (sURIMatcher.match(uri)) {
		case FRIENDS:
			return selection;
		case FRIEND_ID:
			String idClause = FriendEntry._ID + " = ?";
			// Example: selection "muted = ?" on friends/7 becomes the id clause followed by " AND
			// (muted = ?)"; the brackets keep an OR in the caller's selection from escaping the id
			// condition.
			return TextUtils.isEmpty(selection) ? idClause : idClause + " AND (" + selection + ")";
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		// Table URIs pass the arguments through unchanged; an unknown URI has already thrown in
		// where, which each caller evaluates first.
		if (sURIMatcher.match(uri) != FRIEND_ID) {
			return selectionArgs;
		}
		// The id must be the first argument because its clause sits at the front of the selection;
		// for example friends/7 with args {"1"} gives {"7", "1"}.
		String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
		args[0] = uri.getLastPathSegment();
		if (selectionArgs != null) {
			System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
		}
		return args;
	}
}
