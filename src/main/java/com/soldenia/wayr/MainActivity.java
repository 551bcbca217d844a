/*
 * Shows the user's friends from the local friend table and turns row actions into local changes
 * plus backend calls. The adapter reports taps on a row with the row's _id. Each handler first
 * reads the row through readFriend, so it has the name and phone before anything changes. It then
 * writes through the content provider. Mute and block flip a text flag locally and send the new
 * value. Delete tells the backend and removes the local row straight away.
 */
package com.soldenia.wayr;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.soldenia.wayr.contentprovider.FriendsContentProvider;
import com.soldenia.wayr.model.FriendReaderContract.FriendEntry;
import com.soldenia.wayr.model.WayrNetworkClient;

/**
 * Friends list. A CursorLoader on FriendsContentProvider keeps the list in step with the friend
 * table, so every change below (and every sync or push) redraws the rows by itself.
 */
public class MainActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor>, WayrAdapterListener {

	/**
	 * Starts with no cursor; the loader supplies one in onLoadFinished and takes it away in
	 * onLoaderReset.
	 */
	private WayrCursorAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// WayrCursorAdapter binds every view itself; from/to only have to name a real column.
		String[] from = new String[] { FriendEntry.COLUMN_NAME_FRIEND_USER_NAME };
		int[] to = new int[] { R.id.friendRow_friendNameTV };
		adapter = new WayrCursorAdapter(this, R.layout.friend_row, null, from, to, 0, this);
		((ListView) findViewById(R.id.main_listView)).setAdapter(adapter);
		// Loader id 0 is the only loader; after a configuration change initLoader reuses the
		// existing loader and delivers its current data.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_pick_contacts) {
			startActivity(new Intent(this, PickContactsActivity.class));
		} else if (id == R.id.action_locations) {
			startActivity(new Intent(this, LocationsActivity.class));
		} else if (id == R.id.action_about) {
			startActivity(new Intent(this, AboutActivity.class));
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// All columns of the whole table, with no selection, ordered by user name ignoring case.
		return new CursorLoader(this, FriendsContentProvider.CONTENT_URI, null, null, null,
				FriendEntry.COLUMN_NAME_FRIEND_USER_NAME + " COLLATE NOCASE");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor leaves the old cursor open, because the loader owns and closes the cursors it
		// delivers.
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	/**
	 * Opens the friend's last position in the maps app, then marks it read.
	 */
	@Override
	public void showMapTappedForId(long id) {
		ContentValues friend = readFriend(id);
		String lat = friend.getAsString(FriendEntry.COLUMN_NAME_FRIEND_GEO_LAT);
		String lon = friend.getAsString(FriendEntry.COLUMN_NAME_FRIEND_GEO_LON);
		String name = friend.getAsString(FriendEntry.COLUMN_NAME_FRIEND_USER_NAME);
		// Example: lat 51.5, lon -0.12 and name "Ann Lee" give
		// geo:51.5,-0.12?q=51.5,-0.12(Ann%20Lee); the q part asks for a labelled pin, and
		// Uri.encode keeps spaces in the name from breaking the URI.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon + "(" + Uri.encode(name) + ")")));
		ContentValues read = new ContentValues();
		read.put(FriendEntry.COLUMN_NAME_FRIEND_TOTAL_UNREAD, "0");
		// The unread count is stored as the text "0", the same text form that the sync writes.
		getContentResolver().update(friendUri(id), read, null, null);
	}

	@Override
	public void muteTappedForId(long id) {
		toggleFlag(id, FriendEntry.COLUMN_NAME_FRIEND_MUTED, "mute");
	}

	@Override
	public void blockTappedForId(long id) {
		toggleFlag(id, FriendEntry.COLUMN_NAME_FRIEND_BLOCKED, "block");
	}

	@Override
	public void deleteTappedForId(long id) {
		ContentValues friend = readFriend(id);
		// Name and phone come from the copy read above, because after the delete below the row is
		// gone.
		WayrNetworkClient.getInstance().syncServerFriend(friend.getAsString(FriendEntry.COLUMN_NAME_FRIEND_USER_NAME),
				friend.getAsString(FriendEntry.COLUMN_NAME_FRIEND_USER_PHONE), "delete", 0, this);
		// The local row is removed at once, without waiting for the backend; a failed call only
		// shows a toast.
		getContentResolver().delete(friendUri(id), null, null);
	}

	/**
	 * Flips a "0"/"1" text flag in the row (anything but "1" counts as off) and sends the new value.
	 */
	private void toggleFlag(long id, String column, String action) {
		ContentValues friend = readFriend(id);
		// The new state is kept as an int because the same number is stored as text ("1" or "0")
		// and sent to the backend.
		int value = "1".equals(friend.getAsString(column)) ? 0 : 1;
		ContentValues flag = new ContentValues();
		flag.put(column, String.valueOf(value));
		// The local change is made before the network call, so the row redraws whatever the
		// backend answers.
		getContentResolver().update(friendUri(id), flag, null, null);
		WayrNetworkClient.getInstance().syncServerFriend(friend.getAsString(FriendEntry.COLUMN_NAME_FRIEND_USER_NAME),
				friend.getAsString(FriendEntry.COLUMN_NAME_FRIEND_USER_PHONE), action, value, this);
	}

	/**
	 * Returns the friend row with this _id as column name to value, or null when it is gone.
	 */
	private ContentValues readFriend(long id) {
		ContentValues friend = null;
		// A single-row URI, so the provider limits the query to this _id.
		Cursor c = getContentResolver().query(friendUri(id), null, null, null, null);
		if (c != null) {
			// moveToFirst fails on an empty cursor, which leaves friend null.
			if (c.moveToFirst()) {
				friend = new ContentValues();
				// cursorRowToContentValues stores every non-blob column as a string, which is why
				// callers read values with getAsString.
				DatabaseUtils.cursorRowToContentValues(c, friend);
			}
			// Closed here because only the copied values leave the method.
			c.close();
		}
		return friend;
	}

	private static Uri friendUri(long id) {
		return ContentUris.withAppendedId(FriendsContentProvider.CONTENT_URI, id);
	}
}
