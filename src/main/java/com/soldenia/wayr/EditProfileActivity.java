/*
 * Collects a full name from the user and saves it as the signed-in user's profile. The Save menu
 * item checks the trimmed name, then saveProfile sends a PUT carrying the session headers and
 * shows a blocking spinner. On success the response's name and avatar URLs go into the session
 * through setSessionProfile, and the app restarts at DispatchActivity. On failure the spinner is
 * closed and the error appears as a toast.
 */
package com.soldenia.wayr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.soldenia.wayr.model.WayrNetworkClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the user's full name, saves it on the backend and in the session, then returns to
 * DispatchActivity for routing.
 */
public class EditProfileActivity extends Activity {

    public static final String TAG = EditProfileActivity.class.getSimpleName();
    private EditText fullNameET;
    /**
     * Spinner shown while the save request is pending; it is created in saveProfile and dismissed
     * by both listeners.
     */
    ProgressDialog progress;
    /**
     * True from the moment a save is queued until either listener runs; while it is set, the Save
     * item only shows the toast and sends nothing.
     */
    boolean isWorking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        fullNameET = (EditText) findViewById(R.id.editProfile_fullNameET);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // A profile needs a name of more than 2 characters, as in LoginActivity.
            if (fullNameET.getText() == null || fullNameET.getText().toString().trim().length() <= 2 || isWorking) {
                Toast.makeText(this, "Please enter your full name", Toast.LENGTH_LONG).show();
            } else {
                // The same trimmed text that passed the check is what gets saved, so "  Ann " is
                // stored as "Ann", while "  Jo " (2 characters after trimming) is refused above.
                saveProfile(fullNameET.getText().toString().trim());
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveProfile(String fullName) {
        JSONObject params = new JSONObject();
        try {
            params.put("fullName", fullName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The user's record id comes from the session stored at login and becomes the last path
        // segment of the PUT URL.
        String id = WayrNetworkClient.getInstance().sharedpreferences.getString("idKey", "");
        // A SessionRequest, so the user id and API key headers travel with the call.
        WayrNetworkClient.SessionRequest request = new WayrNetworkClient.SessionRequest(Request.Method.PUT,
                WayrNetworkClient.url("/api/model/User/" + id), params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, response.toString());
                // The spinner is closed and the flag cleared before parsing, so a response that
                // fails to parse still leaves the screen usable.
                progress.dismiss();
                isWorking = false;
                try {
                    // fullName must be in the response, because getString throws when it is absent
                    // and that skips the navigation below; the avatar fields use optString, which
                    // does not throw when they are missing.
                    WayrNetworkClient.getInstance().setSessionProfile(response.getString("fullName"),
                            response.optString("avatar_url"), response.optString("avatar_thumb_url"));
                    // DispatchActivity picks the next screen from the session state that was just
                    // updated.
                    Intent mainIntent = new Intent(EditProfileActivity.this, DispatchActivity.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mainIntent);
                    // Finishing removes this screen, so Back cannot return to it.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                isWorking = false;
                // Shows the server's message field when the error carries a body, and a network
                // message otherwise.
                WayrNetworkClient.getInstance().handleVolleyError(EditProfileActivity.this, error);
            }
        });
        // Caching is turned off, as for every request sent through WayrNetworkClient.send.
        request.setShouldCache(false);
        // Indeterminate spinner with no title or message; it stays up until one of the listeners
        // dismisses it.
        progress = ProgressDialog.show(this, "", "", true);
        isWorking = true;
        // All JSON calls share this tag on the application's single Volley queue.
        WayrApplication.getInstance().addToRequestQueue(request, "json_obj_req");
    }
}
