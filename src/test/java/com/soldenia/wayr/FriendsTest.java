/*
 * Drives the friends screens through Robolectric against WayrTestCase's backend. Users are made
 * with createUser, the session is set on WayrNetworkClient, and MainActivity's list is read row by
 * row. storePosition writes into FriendsContentProvider, and the tests check that the list and its
 * icons follow that table and that the row buttons change both the local table and the backend.
 * signIn must run first, since it fills me for the backend checks.
 */
package com.soldenia.wayr;

import static com.soldenia.wayr.contentprovider.FriendsContentProvider.CONTENT_URI;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.*;
import com.soldenia.wayr.model.WayrNetworkClient;
import contacts.ContactsStubProvider;
import java.text.SimpleDateFormat;
import java.util.*;
import org.json.*;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Finding friends, the friends list and the row actions. */
public class FriendsTest extends WayrTestCase {

	/**
	 * Backend record of the signed-in user; friendsOf(me) returns the friends the backend stores
	 * for that user.
	 */
	private JSONObject me;

	@Test
	public void inviteListsTheContactWhoIsAUser() throws Exception {
		// Bob's contact number, spaced and with a leading 0, is his signed-in number 611000002,
		// while the Stranger number matches no user, so the list ends with Bob alone.
		signIn("611000001", "611000002");
		Robolectric.setupContentProvider(ContactsStubProvider.class, ContactsContract.AUTHORITY);
		for (String[] contact : new String[][]{{"Bob", "06 11 00 00 02"}, {"Stranger", "06 99 00 00 01"}}) {
			ContentValues v = new ContentValues();
			v.put("display_name", contact[0]);
			v.put("data1", contact[1]);
			v.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
		}
		// Each hop waits for the next started activity and launches it; the invite screen starts
		// one more activity before MainActivity.
		InviteFriendsActivity invite = launch(awaitNextActivity(launch(new Intent(app, DispatchActivity.class))));
		invite.findViewById(R.id.invite_doInviteTV).performClick();
		MainActivity main = launch(awaitNextActivity(launch(awaitNextActivity(invite))));
		assertEquals("Bob", ((TextView) row(main).findViewById(R.id.friendRow_friendNameTV)).getText().toString());
		assertEquals(1, list(main).getCount());
	}

	@Test
	public void listFollowsTheTableAndShowsAPosition() throws Exception {
		MainActivity main = mainWithBob("611000003", "611000004");
		// With no position stored yet, the row shows the off icon.
		assertEquals(R.drawable.getting_location_off, icon(row(main)));
		storePosition();
		// The list reloads after the table changes, so the test waits for the icon rather than
		// reading it at once.
		idleUntil(() -> icon(row(main)) == R.drawable.getting_location);
		// storePosition dated the last post 300000 ms back, which is five minutes.
		assertEquals("5 minutes ago", ((TextView) row(main).findViewById(R.id.friendRow_timeAgoTV)).getText().toString());
	}

	@Test
	public void rowActionsChangeTableAndBackend() throws Exception {
		MainActivity main = mainWithBob("611000005", "611000006");
		// This first call only waits for Bob's row to exist before the table is changed.
		row(main);
		storePosition();
		row(main).findViewById(R.id.friendRow_mainButtonImageView).performClick();
		Intent map = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The geo URI carries the stored 48.85,2.35 twice, with Bob's name as the label.
		assertEquals("geo:48.85,2.35?q=48.85,2.35(Bob)", map.getDataString());
		// Opening the map brings the stored unread count of 2 down to 0.
		assertEquals("0", column("friendtotalunread"));
		// Muted is toggled on and then off before blocking. Each local column is checked at once,
		// and the test waits for the backend record to match.
		for (String[] step : new String[][]{{"muted", "1"}, {"muted", "0"}, {"blocked", "1"}}) {
			row(main).findViewById(step[0].equals("muted") ? R.id.friend_muteBtn : R.id.friend_blockBtn).performClick();
			assertEquals(step[1], column("friend" + step[0]));
			idleUntil(() -> backend.friendsOf(me).get(0).getString(step[0]).equals(step[1]));
		}
		row(main).findViewById(R.id.friend_deleteBtn).performClick();
		// The row goes, and once the backend call completes the backend friend record goes too.
		idleUntil(() -> list(main).getCount() == 0 && backend.friendsOf(me).isEmpty());
	}

	private MainActivity mainWithBob(String mine, String bobs) throws Exception {
		signIn(mine, bobs);
		// Bob's number is sent in the same +49 form signIn registered, so the backend can match
		// him as Ann's friend.
		WayrNetworkClient.getInstance().findFriends(app, new JSONArray().put(new JSONObject().put("phone", "+49" + bobs)));
		return launch(new Intent(app, MainActivity.class));
	}

	/** Makes both users as the app does, and signs in as the first. */
	private void signIn(String mine, String bobs) throws Exception {
		String id = createUser(mine, "Ann");
		createUser(bobs, "Bob");
		me = backend.userWithPhone("+49" + mine);
		WayrNetworkClient client = WayrNetworkClient.getInstance();
		client.setSessionLogin(id, mine, "+49", true);
		client.setSessionProfile("Ann", "", "");
	}

	/** What a push leaves: a position, unread posts, the last 5 minutes ago. */
	private void storePosition() {
		SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		ContentValues v = new ContentValues();
		v.put("friendgeolat", "48.85");
		v.put("friendgeolon", "2.35");
		v.put("friendtotalunread", "2");
		// 300000 ms is 5 minutes, written as GMT in yyyy-MM-dd HH:mm:ss form.
		v.put("friendlastposttime", gmt.format(new Date(System.currentTimeMillis() - 300000)));
		// With no selection the update touches every row, which here is only Bob's.
		app.getContentResolver().update(CONTENT_URI, v, null, null);
	}

	private String column(String name) {
		try (Cursor c = app.getContentResolver().query(CONTENT_URI, new String[]{name}, null, null, null)) {
			// Only the first row is read, since these tests have a single friend.
			c.moveToFirst();
			return c.getString(0);
		}
	}

	private static ListView list(MainActivity main) {
		return (ListView) main.findViewById(R.id.main_listView);
	}

	private static View row(MainActivity main) throws Exception {
		ListView list = list(main);
		idleUntil(() -> list.getCount() > 0);
		// populateItems makes the ListView build its child views, so getChildAt(0) returns a row.
		shadowOf(list).populateItems();
		return list.getChildAt(0);
	}

	private static int icon(View row) {
		// The drawable is identified by the resource id it was created from.
		return shadowOf(((ImageView) row.findViewById(R.id.friendRow_mainButtonImageView)).getDrawable()).getCreatedFromResId();
	}
}
