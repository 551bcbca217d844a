// A stand-in for the phone's contacts provider, SQLite-backed, for the runs that need contacts (registered with Robolectric.setupContentProvider(ContactsStubProvider.class, ContactsContract.AUTHORITY)).
package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

/**
 * Keeps one in-memory table, data, whose columns carry the real names behind ContactsContract.Data
 * (_id, display_name, data1 = Phone.NUMBER, mimetype, lookup), so the app's raw selections work
 * unchanged. Serves content://com.android.contacts/data and .../data/&lt;id&gt;.
 */
public class ContactsStubProvider extends ContentProvider {

	private static final int DATA = 1;
	private static final int DATA_ID = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/#", DATA_ID);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// A null name keeps the database in memory, so each registered provider starts empty.
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
						+ " data1 TEXT, mimetype TEXT, lookup TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		int match = MATCHER.match(uri);
		if (match == DATA_ID) {
			selection = TextUtils.isEmpty(selection) ? "_id = ?" : "(" + selection + ") AND _id = ?";
			int n = selectionArgs == null ? 0 : selectionArgs.length;
			String[] args = new String[n + 1];
			for (int i = 0; i < n; i++) {
				args[i] = selectionArgs[i];
			}
			args[n] = uri.getLastPathSegment();
			selectionArgs = args;
		} else if (match != DATA) {
			return null;
		}
		Cursor c = helper.getReadableDatabase().query("data", projection, selection, selectionArgs,
				null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), ContactsContract.Data.CONTENT_URI);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) != DATA) {
			return null;
		}
		long id = helper.getWritableDatabase().insert("data", null, values);
		getContext().getContentResolver().notifyChange(ContactsContract.Data.CONTENT_URI, null);
		return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
	}

	@Override
	public String getType(Uri uri) {
		// Returns null for every URI, where the real contacts provider gives a MIME type for its
		// data URIs.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes no row and reports 0, where the real contacts provider updates the matching
		// rows.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Removes nothing and reports 0, where the real contacts provider deletes the matching
		// rows.
		return 0;
	}
}
