/*
 * Checks the saved places screen against positions fed to the shadow LocationManager. at() reports
 * a position, save() adds a place through the add dialog, and label() reads the first row's name
 * and distance. LocationsActivity is launched again after each new position so that the distance
 * shown is worked out from the latest one.
 */
package com.soldenia.wayr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.*;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Places with distances, and the device's latest position. */
public class PlacesTest extends WayrTestCase {

	@Test
	public void placeShowsDistanceFromLatestPosition() throws Exception {
		at(48.0, 1);
		Intent places = new Intent(app, LocationsActivity.class);
		LocationsActivity screen = launch(places);
		save(screen, "Home");
		// The place was saved at the current position, so it reads as here.
		assertEquals("Home (You are here)", label(screen));
		at(48.0036, 2);
		// 0.0036 degrees of latitude is about 400 m, at roughly 111 km per degree.
		assertEquals("Home 400 meters away", label(launch(places)));
		at(48.0207, 3);
		// 0.0207 degrees is about 2302 m, shown at this range as 2.3 kilometres.
		assertEquals("Home 2.3 Kilometers away", label(screen = launch(places)));
		list(screen).getChildAt(0).findViewById(R.id.location_deleteBtn).performClick();
		assertEquals(0, list(screen).getCount());
	}

	@Test
	public void emptyNameSavesNothing() throws Exception {
		LocationsActivity screen = launch(new Intent(app, LocationsActivity.class));
		save(screen, "");
		assertEquals(app.getString(R.string.places_name_missing), ShadowToast.getTextOfLatestToast());
		assertEquals(0, list(screen).getCount());
	}

	@Test
	public void latestPositionIsTheLastReported() {
		// Before any position is reported, both values read 0.0.
		assertEquals("0.0 0.0", app.getLatestLatString() + " " + app.getLatestLongString());
		at(48.5, 1);
		// The longitude reads 2.0 because at() always reports that longitude.
		assertEquals("48.5 2.0", app.getLatestLatString() + " " + app.getLatestLongString());
	}

	/** The device reports a position (the app takes one a minute at most). */
	private void at(double lat, int minute) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(2.0);
		// Each minute is 60000000000 ns of elapsed realtime, so minutes 1, 2 and 3 are a minute
		// apart.
		location.setElapsedRealtimeNanos(minute * 60000000000L);
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
		// Idling the main looper delivers the position to the app before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void save(LocationsActivity screen, String name) {
		shadowOf(screen).clickMenuItem(R.id.action_add_location);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the save and the list refresh finish before the row is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView list(LocationsActivity screen) {
		return (ListView) screen.findViewById(R.id.locations_listView);
	}

	private static String label(LocationsActivity screen) {
		shadowOf(list(screen)).populateItems();
		View row = list(screen).getChildAt(0);
		return ((TextView) row.findViewById(R.id.location_nameTV)).getText() + " "
				+ ((TextView) row.findViewById(R.id.location_distanceTV)).getText();
	}
}
