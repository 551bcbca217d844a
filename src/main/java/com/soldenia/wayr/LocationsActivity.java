/*
 * Lists the places saved in the local SQLite location table, sorted by name without regard to
 * case, and lets the user add the current position under a name or delete a row. The list reads a
 * Cursor straight from MySQLiteHelper, with no loader or observer. After each insert or delete,
 * the activity re-queries and hands the new cursor to the adapter, because nothing else tells the
 * list that the table changed. The adapter calls back into deleteTappedForId. The helper is opened
 * in onCreate and closed in onDestroy, after the adapter's cursor has been released.
 */
package com.soldenia.wayr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.soldenia.wayr.model.LocationReaderContract.LocationEntry;
import com.soldenia.wayr.model.MySQLiteHelper;

/**
 * Places: the saved locations, each with its distance from the device's latest position, and a
 * "Save here" action that stores that position under a typed name.
 */
public class LocationsActivity extends Activity implements WayrLocationsAdapterListener {

	/**
	 * FROM and TO pair the name column with the row's name TextView for the adapter's binding.
	 */
	private static final String[] FROM = new String[] { LocationEntry.COLUMN_NAME_LOCATION_NAME };
	private static final int[] TO = new int[] { R.id.location_nameTV };

	private MySQLiteHelper dbHelper;
	private ListView listView;
	private WayrLocationsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locations);
		setTitle(R.string.places_title);
		dbHelper = new MySQLiteHelper(this);
		listView = (ListView) findViewById(R.id.locations_listView);
	}

	/**
	 * The adapter reads the device's position once, when built, so a new one is made each time the
	 * screen comes back, and the distances follow the latest position.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// changeCursor closes the old adapter's cursor before a new adapter is built, so repeated
		// resumes do not leave cursors open.
		if (adapter != null) adapter.changeCursor(null);
		adapter = new WayrLocationsAdapter(this, R.layout.location_row, queryLocations(), FROM, TO, 0, this);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		// The cursor is released before the helper closes the database it reads from.
		if (adapter != null) adapter.changeCursor(null);
		dbHelper.close();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.locations, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_add_location) {
			askPlaceName();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void deleteTappedForId(long _id) {
		// Deletes by _id through a bound argument, then re-queries; changeCursor closes the cursor
		// it replaces.
		dbHelper.getWritableDatabase().delete(LocationEntry.TABLE_NAME, LocationEntry._ID + " = ?", new String[]{String.valueOf(_id)});
		adapter.changeCursor(queryLocations());
	}

	private void askPlaceName() {
		// The dialog's only content is this one-line field; its text is read when Save is pressed.
		final EditText nameInput = new EditText(this);
		nameInput.setHint(R.string.places_name_hint);
		nameInput.setSingleLine(true);
		new AlertDialog.Builder(this)
				.setTitle(R.string.places_dialog_title)
				.setView(nameInput)
				.setPositiveButton(R.string.places_save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text is passed exactly as typed; savePlaceHere refuses only an empty
						// one.
						savePlaceHere(nameInput.getText().toString());
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	private void savePlaceHere(String name) {
		// Only a zero-length name is refused; the toast explains why and nothing is written.
		if (name.length() == 0) {
			Toast.makeText(this, R.string.places_name_missing, Toast.LENGTH_SHORT).show();
			return;
		}
		ContentValues values = new ContentValues();
		values.put(LocationEntry.COLUMN_NAME_LOCATION_NAME, name);
		// Coordinates are stored as the text of the application's latest position, which reads
		// "0.0" until a location update has arrived.
		values.put(LocationEntry.COLUMN_NAME_LOCATION_GEO_LAT, WayrApplication.getInstance().getLatestLatString());
		values.put(LocationEntry.COLUMN_NAME_LOCATION_GEO_LON, WayrApplication.getInstance().getLatestLongString());
		dbHelper.getWritableDatabase().insert(LocationEntry.TABLE_NAME, null, values);
		// Re-querying makes the new row appear in its sorted place.
		adapter.changeCursor(queryLocations());
	}

	private Cursor queryLocations() {
		// All columns with no filter, ordered by name ignoring case; for example "bar", "Home" and
		// "office" come out in that order.
		return dbHelper.getReadableDatabase().query(LocationEntry.TABLE_NAME, null, null, null, null, null,
				LocationEntry.COLUMN_NAME_LOCATION_NAME + " COLLATE NOCASE");
	}
}
