/*
 * Collects a four-digit phone verification code and posts it to the server together with the
 * stored user id. On success it stores the returned session data and restarts DispatchActivity as
 * a fresh task; pressing back logs out and goes to the same activity. The isWorking flag and a
 * progress dialog span the time from sending the request until either response listener runs.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.soldenia.wayr.model.WayrNetworkClient;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyActivity extends Activity {

    public static final String TAG = VerifyActivity.class.getSimpleName();
    private EditText codeET;

    private TextView phoneNumberTextView;
    ProgressDialog progress;
    /**
     * Set when a request is queued and cleared in both listeners. While it is set, the next action
     * refuses to send another request.
     */
    boolean isWorking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verify);

        codeET = (EditText) findViewById(R.id.verify_codeET);
        phoneNumberTextView = (TextView) findViewById(R.id.verify_phoneNumberTV);
        // Shows the phone stored in preferences, or an empty string if none is stored.
        phoneNumberTextView.setText(WayrNetworkClient.getInstance().sharedpreferences.getString("phoneKey", ""));

    }

    @Override
    public void onBackPressed() {
        // delete session
        WayrNetworkClient.getInstance().logout();
        // go back to home activity

        Intent mainIntent = new Intent(this, DispatchActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the existing task, so DispatchActivity becomes
        // its only activity.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainIntent);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.verify, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.action_next) {
            // Anything other than exactly four characters is rejected. A submit while a request is
            // pending gets the same message.
            if (codeET.getText() == null || codeET.getText().toString().length() != 4 || isWorking) {
                Toast.makeText(this, "Please enter your 4 digit verification code", Toast.LENGTH_LONG).show();
            } else {
                verify(WayrNetworkClient.getInstance().sharedpreferences.getString("idKey", ""), codeET.getText().toString());
            }

            handled =  true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public void verify(String id, String code) {

        // A JSON failure is only logged, and the request is still sent with whatever fields were
        // added.
        final JSONObject params = new JSONObject();
        try {
            params.put("id", id);
            params.put("verifyPhoneCode", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WayrNetworkClient.SessionRequest verifyRequest = new WayrNetworkClient.SessionRequest(Request.Method.POST, WayrNetworkClient.url("/api/action/validatePhone"),
                params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, response.toString());
                progress.dismiss();
                isWorking = false;
                try {
                    // verifiedPhone is turned into a boolean by comparing it with 1. If any of the
                    // four fields is missing, the session is not stored and the screen stays open,
                    // with the dialog already dismissed.
                    WayrNetworkClient.getInstance().setSessionLogin(response.getString("_id"), response.getString("phone"), response.getString("phoneCountry"), response.getInt("verifiedPhone") == 1);
                    // handle response
                    Intent mainIntent = new Intent(VerifyActivity.this, DispatchActivity.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mainIntent);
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
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                WayrNetworkClient.getInstance().handleVolleyError(VerifyActivity.this, error);
            }
        });
        // The dialog is shown before the request is queued, so both listeners have a dialog to
        // dismiss. Caching is off so every verify attempt reaches the server.
        progress=ProgressDialog.show(this, "", "", true);
        isWorking = true;
        verifyRequest.setShouldCache(false);
        WayrApplication.getInstance().addToRequestQueue(verifyRequest, "json_obj_req");
    }

}
