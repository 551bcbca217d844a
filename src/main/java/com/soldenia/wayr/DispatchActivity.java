/*
 * Decides where the app starts, using state held by the shared network client singleton. With an
 * active session it goes to friend-finding if still needed; otherwise it starts syncing and opens
 * the main screen. Without a session it goes to verification, then profile editing, then login, in
 * that order of checks. Each branch launches the target with clear flags and finishes itself, so
 * Back never returns here.
 */
package com.soldenia.wayr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.facebook.AppEventsLogger;
import com.soldenia.wayr.model.WayrNetworkClient;

public class DispatchActivity extends Activity {


	@Override
	protected void onStart() {
		super.onStart();
		// The title is cleared again on every start, as well as in onCreate.
		this.getActionBar().setTitle("");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getActionBar().setTitle("");
		setContentView(R.layout.activity_dispatch);

		if (WayrNetworkClient.getInstance().activeSession()) {
			// Friend-finding takes priority over the main screen, so sync starts only on the
			// main-screen path.
			if(WayrNetworkClient.getInstance().needsFindFriends()) {
				Intent invite = new Intent(DispatchActivity.this,
						InviteFriendsActivity.class);
				invite.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				invite.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(invite);
				// Finishing right after startActivity removes this routing screen from the back
				// stack.
				finish();
			} else {
				WayrNetworkClient.getInstance().startSync();
				Intent main = new Intent(DispatchActivity.this,
						MainActivity.class);
				main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(main);
				finish();
			}

		} else if (WayrNetworkClient.getInstance().needsVerification()) {
			Intent verify = new Intent(DispatchActivity.this,
					VerifyActivity.class);
			verify.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			verify.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(verify);
			finish();
		} else if (WayrNetworkClient.getInstance().needsProfile()) {
			Intent edit = new Intent(DispatchActivity.this,
					EditProfileActivity.class);
			edit.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			edit.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(edit);
			finish();
		} else {
			// go back to login screen
			Intent login = new Intent(this, LoginActivity.class);
			login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(login);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dispatch, menu);

		// Returning true makes the inflated dispatch menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Logs 'app activate' App Event.
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Logs 'app deactivate' App Event.
		AppEventsLogger.deactivateApp(this);
	}
}
