/*
 * A single client, created on first use from the application, that keeps the session in a private
 * SharedPreferences file and makes the backend calls shared by several screens. The session keys
 * written by the setters feed the checks that decide whether the user is logged in, verified, has
 * a profile and has invited friends. findFriends posts contacts and then triggers startSync.
 * startSync pulls the full friend list and upserts each friend, matched by phone, into the local
 * table through FriendsContentProvider before broadcasting that it is done. Every call goes out as
 * a SessionRequest on the application's Volley queue, and failures become toasts through
 * handleVolleyError.
 */
package com.soldenia.wayr.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.soldenia.wayr.R;
import com.soldenia.wayr.WayrApplication;
import com.soldenia.wayr.contentprovider.FriendsContentProvider;
import com.soldenia.wayr.model.FriendReaderContract.FriendEntry;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the session in shared preferences and makes the backend calls that are not tied to one
 * screen: finding friends, syncing them into the local friend table and sending friend changes.
 */
public class WayrNetworkClient {

	public static final String TAG = WayrNetworkClient.class.getSimpleName();
	private static final String PREFS_NAME = "WayrSession";

	/**
	 * The server's friend fields and the local columns they are written to.
	 */
	private static final String[][] FRIEND_FIELDS = {
			{FriendEntry.API_FIELD_ID, FriendEntry.COLUMN_NAME_FRIEND_RECORD_ID},
			{FriendEntry.API_FIELD_FRIEND_USER_ID, FriendEntry.COLUMN_NAME_FRIEND_USER_ID},
			{FriendEntry.API_FIELD_FRIEND_USER_NAME, FriendEntry.COLUMN_NAME_FRIEND_USER_NAME},
			{FriendEntry.API_FIELD_FRIEND_USER_PHONE, FriendEntry.COLUMN_NAME_FRIEND_USER_PHONE},
			{FriendEntry.API_FIELD_LAST_ACTIVITY_TIME, FriendEntry.COLUMN_NAME_FRIEND_LAST_ACTIVITY_TIME},
			{FriendEntry.API_FIELD_LAST_POST_TIME, FriendEntry.COLUMN_NAME_FRIEND_LAST_POST_TIME},
			{FriendEntry.API_FIELD_BLOCKED, FriendEntry.COLUMN_NAME_FRIEND_BLOCKED},
			{FriendEntry.API_FIELD_MUTED, FriendEntry.COLUMN_NAME_FRIEND_MUTED},
			{FriendEntry.API_FIELD_TOTAL_UNREAD, FriendEntry.COLUMN_NAME_FRIEND_TOTAL_UNREAD},
			{FriendEntry.API_FIELD_GEOLAT, FriendEntry.COLUMN_NAME_FRIEND_GEO_LAT},
			{FriendEntry.API_FIELD_GEOLONG, FriendEntry.COLUMN_NAME_FRIEND_GEO_LON},
			{FriendEntry.API_FIELD_IMAGE, FriendEntry.COLUMN_NAME_FRIEND_IMAGE},
			{FriendEntry.API_FIELD_THUMB, FriendEntry.COLUMN_NAME_FRIEND_THUMB},
			{FriendEntry.API_FIELD_ADDRESS, FriendEntry.COLUMN_NAME_FRIEND_ADDRESS}};

	private static WayrNetworkClient mInstance;
	/**
	 * Public because other classes read session keys directly, such as the user id in
	 * EditProfileActivity and in SessionRequest.
	 */
	public SharedPreferences sharedpreferences;

	private WayrNetworkClient(Context context) {
		// MODE_PRIVATE keeps the file to this app; every setter below writes to this same file.
		sharedpreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so two threads cannot both create the client; it needs WayrApplication.onCreate
	 * to have run, because that is where the context passed here is set.
	 */
	public static synchronized WayrNetworkClient getInstance() {
		if (mInstance == null) {
			mInstance = new WayrNetworkClient(WayrApplication.getInstance());
		}
		return mInstance;
	}

	public void setSessionLogin(String id, String phone, String phoneCountry, boolean verified) {
		// commit writes synchronously and returns after the write, so the values are stored before
		// the caller moves on.
		sharedpreferences.edit().putString("idKey", id).putString("phoneKey", phone)
				.putString("phoneCountryKey", phoneCountry).putBoolean("verifiedKey", verified).commit();
	}

	public void setSessionProfile(String fullName, String imageUrl, String thumbUrl) {
		sharedpreferences.edit().putString("fullNameKey", fullName).putString("imageUrlKey", imageUrl)
				.putString("thumbUrlKey", thumbUrl).commit();
	}

	public void setDidInviteFriends(boolean didInviteFriends) {
		sharedpreferences.edit().putBoolean("didInviteFriendsKey", didInviteFriends).commit();
	}

	private boolean loggedIn() {
		// Logged in means setSessionLogin stored a non-empty user id.
		return sharedpreferences.getString("idKey", "").length() > 0;
	}

	/**
	 * A profile is a full name of more than 2 characters, the rule LoginActivity applies.
	 */
	private boolean hasProfile() {
		return sharedpreferences.getString("fullNameKey", "").length() > 2;
	}

	public boolean activeSession() {
		// All three must hold; for example a logged-in, verified user named "Al" has no active
		// session, and needsProfile is true.
		return loggedIn() && sharedpreferences.getBoolean("verifiedKey", false) && hasProfile();
	}

	public boolean needsVerification() {
		// False whenever no id is stored, however the verified flag reads.
		return loggedIn() && !sharedpreferences.getBoolean("verifiedKey", false);
	}

	public boolean needsProfile() {
		return loggedIn() && !hasProfile();
	}

	public boolean needsFindFriends() {
		// Unlike the other checks this ignores login; it stays true until
		// setDidInviteFriends(true) is called.
		return !sharedpreferences.getBoolean("didInviteFriendsKey", false);
	}

	public void logout() {
		// Removes every key in the file, including the invited-friends flag.
		sharedpreferences.edit().clear().commit();
	}

	public static String url(String path) {
		// Example: "/api/model/Friend" is appended to the backend_url string with no separator
		// added.
		return WayrApplication.getInstance().getString(R.string.backend_url) + path;
	}

	/**
	 * Sends the phone's contacts; the backend answers those that are users, now friends, and the
	 * local table is then synced.
	 */
	public void findFriends(final Context context, JSONArray contacts) {
		JSONObject params = new JSONObject();
		try {
			// The contacts array is sent as given under the key contacts.
			params.put("contacts", contacts);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		send(new SessionRequest(Request.Method.POST, url("/api/action/findFriends"), params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, response.toString());
						// The response is only logged; the new friends arrive through the full
						// pull that follows.
						startSync();
					}
				}, errorListener(context)));
	}

	/**
	 * Fetches the friends from the backend, writes them into the friend table matched by phone,
	 * then sends the "sync-complete" local broadcast.
	 */
	public void startSync() {
		// The application context is used, not a caller's activity, for the provider calls and the
		// broadcast made when the response arrives.
		final Context context = WayrApplication.getInstance();
		// A GET with no body; the response must hold a friends array.
		send(new SessionRequest(Request.Method.GET, url("/api/model/Friend"), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// A missing array, or an entry that fails to parse, ends the loop at
							// that point; rows saved before it stay and the broadcast still goes
							// out.
							JSONArray friends = response.getJSONArray("friends");
							for (int i = 0; i < friends.length(); i++) {
								saveLocalFriend(context, friends.getJSONObject(i));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Receivers registered with LocalBroadcastManager for the sync-complete
						// action get this after every successful response.
						LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("sync-complete"));
					}
				}, errorListener(context)));
	}

	private void saveLocalFriend(Context context, JSONObject friend) throws JSONException {
		ContentValues values = new ContentValues();
		for (String[] field : FRIEND_FIELDS) {
			// Only fields present in the JSON are written, so an update leaves the other columns
			// as they were.
			if (friend.has(field[0])) {
				// getString turns numbers and booleans into text, so 3 becomes "3" and true
				// becomes "true".
				values.put(field[1], friend.getString(field[0]));
			}
		}
		// The phone field is required: getString throws when it is missing, and that ends the
		// whole sync loop.
		String[] selectionArgs = {friend.getString(FriendEntry.API_FIELD_FRIEND_USER_PHONE)};
		Cursor cursor = context.getContentResolver().query(FriendsContentProvider.CONTENT_URI,
				new String[]{FriendEntry._ID}, "frienduserphone LIKE ?", selectionArgs, null);
		// No match inserts a new row, with unread set to "0" when the server sent none and send
		// status always "0".
		if (cursor == null || cursor.getCount() == 0) {
			if (!values.containsKey(FriendEntry.COLUMN_NAME_FRIEND_TOTAL_UNREAD)) {
				values.put(FriendEntry.COLUMN_NAME_FRIEND_TOTAL_UNREAD, "0");
			}
			values.put(FriendEntry.COLUMN_NAME_FRIEND_SEND_STATUS, "0");
			context.getContentResolver().insert(FriendsContentProvider.CONTENT_URI, values);
		} else {
			// Every local row with that phone gets the same values, so duplicate rows stay in
			// step.
			while (cursor.moveToNext()) {
				// Each row is updated through its single-row URI, which the provider turns into an
				// _id condition.
				context.getContentResolver().update(Uri.parse(FriendsContentProvider.CONTENT_URI + "/" + cursor.getLong(0)), values, null, null);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Sends one friend change to the backend: action "add", "mute", "block" or "delete".
	 */
	public void syncServerFriend(String name, String phone, String action, int value, Context context) {
		JSONObject params = new JSONObject();
		try {
			params.put(FriendEntry.API_FIELD_FRIEND_USER_NAME, name);
			params.put(FriendEntry.API_FIELD_FRIEND_USER_PHONE, phone);
			params.put("action", action);
			// For mute and block, value is the flag just stored locally, 1 or 0; MainActivity
			// passes 0 with delete.
			params.put("value", value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		send(new SessionRequest(Request.Method.POST, url("/api/action/syncFriend"), params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Success is only logged; the caller has already changed the local table.
						Log.d(TAG, response.toString());
					}
				}, errorListener(context)));
	}

	private void send(Request<JSONObject> request) {
		// Caching is turned off for every request sent from here, so each call goes to the
		// backend.
		request.setShouldCache(false);
		WayrApplication.getInstance().addToRequestQueue(request, "json_obj_req");
	}

	private Response.ErrorListener errorListener(final Context context) {
		// A new listener for each call keeps the context that call was given, and the toast uses
		// that context.
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handleVolleyError(context, error);
			}
		};
	}

	/**
	 * Shows the server's message, or a network message when no answer came.
	 */
	public void handleVolleyError(Context context, VolleyError error) {
		String message = "Network error, please check your connection and try again";
		// Only a response with a body is parsed; a timeout or lost connection has no
		// networkResponse, and the default text stays.
		if (error.networkResponse != null && error.networkResponse.data != null) {
			try {
				// The body is decoded with the platform default charset; for example
				// {"message":"Phone already used"} shows that text, while a body that is not JSON
				// or has no message throws and leaves the default text.
				message = new JSONObject(new String(error.networkResponse.data)).getString("message");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * A JSON request that carries the session headers, for every call made with a session.
	 */
	public static class SessionRequest extends JsonObjectRequest {

		public SessionRequest(int method, String url, JSONObject params,
				Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
			super(method, url, params, listener, errorListener);
		}

		@Override
		public Map<String, String> getHeaders() {
			// Built on every call, so the user id header follows the current session through
			// logouts and new logins.
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("X_UPSI_SESSION_USER_ID", getInstance().sharedpreferences.getString("idKey", ""));
			headers.put("X_UPSI_SESSION_TOKEN", "YOUR_SESSION_TOKEN");
			headers.put("X_UPSI_API_KEY", "YOUR_API_KEY");
			return headers;
		}
	}
}
