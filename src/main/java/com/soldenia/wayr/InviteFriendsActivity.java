/*
 * Lets a newly signed-in user upload device phone contacts to find friends, then waits for a local
 * "sync-complete" broadcast before handing control back to the dispatcher. The flag marking the
 * invite step as done is set as soon as the screen is created. The receiver is registered in
 * onCreate and unregistered either when the broadcast arrives or in onDestroy.
 */
package com.soldenia.wayr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.soldenia.wayr.model.WayrNetworkClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendsActivity extends Activity {

	private TextView inviteFriendsBtn;
	/**
	 * Blocking spinner shown while findFriends runs. The receiver dismisses it when sync
	 * completes.
	 */
	ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friends);
		
		// The flag is set on arrival, before any tap, so it holds even if the user never sends
		// contacts.
		WayrNetworkClient.getInstance().setDidInviteFriends(true);

		// register broadcast receiver
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver, new IntentFilter("sync-complete"));

		inviteFriendsBtn = (TextView) findViewById(R.id.invite_doInviteTV);

		inviteFriendsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doInviteFriends();
			}
		});
	}

	private void doInviteFriends() {
		// Indeterminate dialog with empty title and message.
		progress = ProgressDialog.show(this, "", "", true);

		JSONArray contactsJSON = getContactsArray();
		WayrNetworkClient.getInstance().findFriends(this, contactsJSON);

	}

	/**
	 * Builds one JSON object per phone-number row in the contacts Data table. A contact with three
	 * numbers yields three entries sharing the same firstName. Returns an empty array when the
	 * query gives no cursor.
	 */
	private JSONArray getContactsArray() {
		JSONArray contactsArray = new JSONArray();

		String[] projection = new String[] { ContactsContract.Data._ID,
				ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.DATA1,
				ContactsContract.Data.LOOKUP_KEY};

		// Keeps only rows whose DATA1 is non-empty and whose MIME type is the phone item type.
		String selection = ContactsContract.Data.DATA1 + " != '' AND "
				+ ContactsContract.Data.MIMETYPE + " like '"
				+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
				+ "'";

		Cursor phones = WayrApplication.getInstance()
				.getContentResolver()
				.query(ContactsContract.Data.CONTENT_URI, projection,
						selection, null, null);

		if (phones != null) {

			while (phones.moveToNext()) {
				JSONObject newContact = new JSONObject();
				try {
					newContact
							.put("firstName",
									phones.getString(phones
											.getColumnIndex(ContactsContract.Data.DISPLAY_NAME)));
					// The whole display name goes into firstName and lastName stays empty. Every
					// number is labelled mobile whatever its real type.
					newContact.put("lastName", "");
					newContact
							.put("phone",
									PickContactsActivity
											.cleanupPhoneNumber(phones
													.getString(phones
															.getColumnIndex(ContactsContract.Data.DATA1))));
					newContact.put("label", "mobile");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				contactsArray.put(newContact);
			}

			phones.close();
		}

		return contactsArray;
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("find friends", "Got message: sync complete");

			// The receiver removes itself first, so a repeated sync-complete broadcast does not
			// start the dispatcher twice.
			LocalBroadcastManager.getInstance(InviteFriendsActivity.this)
					.unregisterReceiver(mMessageReceiver);

			if (progress != null) {
				progress.dismiss();
			}

			// Control returns to the dispatcher, which re-runs its routing checks.
			Intent main = new Intent(InviteFriendsActivity.this,
					DispatchActivity.class);
			main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(main);
			finish();
		}
	};

	@Override
	public void onDestroy() {
		// This removes the receiver when the screen is destroyed before any sync-complete
		// broadcast arrives.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mMessageReceiver);
		super.onDestroy();
	}
}
