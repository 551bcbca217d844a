/*
 * Handles pushes that carry a friend's position. The JSON under "com.parse.Data" supplies the
 * friend's id, name, phone, a "lat,lon" string, a time, and an alert whose text after "@ " becomes
 * the place name. updateLocalData inserts or updates the friend's row through
 * FriendsContentProvider and marks it unread, so the friends list shows the active icon. While the
 * app is showing, a push plays a sound and updates the data silently. Otherwise Parse's default
 * notification appears, and opening it stores the data and restarts the app at DispatchActivity.
 */
package com.soldenia.wayr;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.soldenia.wayr.contentprovider.FriendsContentProvider;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class WayrPushBroadcastReceiver extends ParsePushBroadcastReceiver {
	
	@Override
	protected void onPushOpen(Context context, Intent intent) {
		
		if (intent.getExtras() != null) {
			try {
				JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
				Log.d("Push", "App is open, handle data: " + json);

				String geoName = "";
				// For example, the alert "X is @ Central Park" splits into "X is " and "Central
				// Park", giving "@ Central Park". With no "@ " the name stays empty, and with
				// several only the second piece is kept.
				String[] splitNameString = json.getString("alert").split("@ ");
				if (splitNameString.length>1) {
					geoName = "@ "+splitNameString[1];
				}

				// A missing key throws JSONException before anything is stored, but the activity
				// below is still started.
				updateLocalData(context, json.getString("user_id"), json.getString("user_fullName"), json.getString("user_phone"), json.getString("geo"), json.getString("create_time"), geoName);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}

		Intent mainIntent = new Intent(context, DispatchActivity.class);
		// NEW_TASK is needed to start an activity from a receiver's context, and with CLEAR_TASK
		// any existing task is cleared so DispatchActivity starts fresh.
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(mainIntent);
		
	}
	
	@Override
	protected void onPushReceive (Context context, Intent intent ) {
		//If an incoming push arrives while the application is not in the foreground,
		//the default handling shows a notification with the alert message.
		Log.d("Push", "Received push");
		// The default notification is used only when both checks report the app hidden. If either
		// says it is showing, the push is handled in place.
		if (!MyLifecycleHandler.isApplicationVisible() && !MyLifecycleHandler.isApplicationInForeground()) {
			super.onPushReceive(context, intent);
		} else {
			
			if (intent.getExtras() != null) {
				
				// Each push gets its own player, which releases itself once the sound finishes.
				MediaPlayer mp = MediaPlayer.create(context, R.raw.son);
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						player.release();
					}
				});
				mp.start();
				
				try {
					JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
					Log.d("Push", "App is open, handle data: " + json);

					String geoName = "";
					String[] splitNameString = json.getString("alert").split("@ ");
					if (splitNameString.length>1) {
						geoName = "@ "+splitNameString[1];
					}

					// Same parsing and storing as in onPushOpen, without launching any activity.
					updateLocalData(context, json.getString("user_id"), json.getString("user_fullName"), json.getString("user_phone"), json.getString("geo"), json.getString("create_time"), geoName);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
	}
	
	private void updateLocalData(Context context, String user_id, String user_fullName, String user_phone, String geoString, String updateTime, String geoName) {
		
		// For example, "48.85,2.35" gives "48.85" and "2.35". Without a comma, the index 1 lookup
		// throws ArrayIndexOutOfBoundsException.
		String geoLat = geoString.split(",")[0];
		String geoLong = geoString.split(",")[1];
		
		//First check if this friend is in local DB.
		String [] projection = {"_id",
				"frienduserphone"};
		String[] selectionArgs = {user_phone};
		// With LIKE, % or _ in the phone act as wildcards, so more than one row can match, and
		// every match is updated below.
		Cursor cursor =  WayrApplication.getInstance().getContentResolver().query(FriendsContentProvider.CONTENT_URI, projection, "frienduserphone LIKE ?", selectionArgs, null);
		
		if (cursor == null || cursor.getCount() == 0) {
			//This user is not in local DB.
			ContentValues values = new ContentValues();
			values.put("friendusername", user_fullName);
			values.put("frienduserphone", user_phone);
			values.put("friendlastactivitytime", updateTime);
			values.put("friendlastposttime", updateTime);
			values.put("friendmuted", "0");
			values.put("friendblocked", "0");
			// A new friend starts with one unread and a send status of "0", so the friends list
			// shows the active icon and no sending frame.
			values.put("friendtotalunread", "1");
			values.put("friendsendstatus", "0");
			values.put("friendgeolat", geoLat);
			values.put("friendgeolon", geoLong);
			values.put("friendaddress", geoName);

			context.getContentResolver().insert(FriendsContentProvider.CONTENT_URI, values);
			
			Log.d("PUSH", "Added local friend with phone: " + user_phone);
		} else {
			
			//This user is in local DB.
			if (cursor != null && cursor.getCount()>0) {
				while( cursor.moveToNext() ){
					
					//sync with local friend
			        ContentValues values = new ContentValues();
					values.put("friendgeolat", geoLat);
					values.put("friendgeolon", geoLong);
					values.put("friendlastactivitytime", updateTime);
			        values.put("friendlastposttime", updateTime);
					// Unread is set to 1 rather than incremented, so repeated pushes leave it at
					// 1. The address is replaced even when geoName is empty.
					values.put("friendtotalunread", "1");
					values.put("friendsendstatus", "0");
					values.put("friendaddress", geoName);

					Log.d("PUSH", "Syncing with local friend with phone: " + user_phone);


			        // Each matching row is addressed by appending its _id to the content URI.
			        context.getContentResolver().update(Uri.parse(FriendsContentProvider.CONTENT_URI + "/" + cursor.getString(cursor.getColumnIndexOrThrow("_id"))), values, null, null);
					
				}
				
			}
			
		}
		
		// Closed on both the insert and the update paths, after every row has been processed.
		if (cursor != null) {
			cursor.close();
		}

		
	}

}
