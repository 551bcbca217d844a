/*
 * Runs a phone-number login screen. On a fresh start it first opens the intro screen, then fills
 * the country name and dial code by matching the SIM's country against a bundled JSON country
 * list. The user can change both through a country picker dialog. The login menu item checks both
 * fields and posts them as JSON; login and its two Volley callbacks share the isWorking flag and
 * the progress dialog. A successful reply stores the session (and the profile when a full name is
 * present), then replaces the task with the dispatch screen.
 */
package com.soldenia.wayr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.soldenia.wayr.model.WayrNetworkClient;
import com.soldenia.wayrCountry.CountryPicker;
import com.soldenia.wayrCountry.CountryPickerListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    /**
     * Used for Log output here and also passed to VolleyLog in the error callback.
     */
    public static final String TAG = LoginActivity.class.getSimpleName();
    private TextView country;
    private EditText dialCode;
    private EditText phoneNumberEditText;
    private Button tosButton;
    /**
     * Set true just before the request is queued and cleared in both callbacks;
     * onOptionsItemSelected checks it so a second login cannot start while one is in flight.
     */
    boolean isWorking;
    /**
     * Stays null until the first login call creates it; whichever callback runs dismisses it.
     */
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        // savedInstanceState is null only on a fresh creation, so the intro is not shown again
        // when the activity is recreated, for example after rotation.
        if (savedInstanceState == null) {
            Intent loginIntent = new Intent(this, IntroActivity.class);
            startActivity(loginIntent);
        }

        phoneNumberEditText = (EditText) findViewById(R.id.login_phoneNumberET);
        country = (TextView) findViewById(R.id.countryNameView);
        dialCode = (EditText) findViewById(R.id.login_countryCodeET);
        tosButton = (Button) findViewById(R.id.login_tosButton);
        // Has to run after dialCode and country are bound, because it writes into both.
        GetCountryNameAndCode();

        Button showCountryPicker = (Button)findViewById(R.id.showCountryPicker);
        showCountryPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker();
            }
        });
        // Tapping the country name opens the same picker as the button.
        country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker();
            }
        });
        tosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, TosActivity.class);
                startActivity(intent);
            }
        });

    }

    private void showPicker(){
        final CountryPicker picker = CountryPicker.newInstance("Select Country");
        picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String diallCode) {
                country.setText(name);
                dialCode.setText(diallCode);
                picker.dismiss();
            }

        });
        picker.show(getFragmentManager(), "COUNTRY_PICKER");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The login item returns true whether or not a request starts, so the event counts as
        // handled even when only the toast appears.
        if (item.getItemId() == R.id.login) {
            // Length is checked without trimming, so text made only of spaces passes.
            if ((dialCode.getText() != null && dialCode.getText().toString().length() > 0) && !isWorking && (phoneNumberEditText.getText() != null && phoneNumberEditText.getText().toString().length() > 0))  {

                login(phoneNumberEditText.getText().toString(), dialCode.getText().toString());

            } else {
                Toast.makeText(this,
                        "Please enter your country code and phone number",
                        Toast.LENGTH_LONG).show();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void GetCountryNameAndCode() {

        TelephonyManager manager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        // The ISO code is upper-cased with Locale.US, so "us" becomes "US" under any device
        // locale; the match below ignores case anyway.
        String CountryID = manager.getSimCountryIso().toUpperCase(Locale.US);

        Log.d(TAG, "Country ID: " + CountryID);

        try {
            String all_countries = readFileAsString(LoginActivity.this);
            Log.d("countrypicker", "country: " + all_countries);

            // Expects a top-level array of objects with code, dial_code and name. The first match
            // wins because of the break, and with no match the fields keep their layout text.
            JSONArray j_arr = new JSONArray(all_countries);

            for (int i=0;i<j_arr.length();i++) {
                if (j_arr.getJSONObject(i).getString("code").equalsIgnoreCase(CountryID)) {
                    dialCode.setText(j_arr.getJSONObject(i).getString("dial_code"));
                    country.setText(j_arr.getJSONObject(i).getString("name"));
                    break;
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Reads the whole raw countries resource into one String, decoding it as UTF-8 in chunks of
     * 2048 chars.
     */
    public static String readFileAsString(Context mContext) throws IOException {

        String jsonString;
        InputStream is = mContext.getResources().openRawResource(R.raw.countries);

        final Writer writer = new StringWriter();
        final char[] buffer = new char[2048];

        try {
            final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed in finally, so it is released on both the normal path and
                // the error path.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        jsonString = writer.toString();
        return jsonString;


    }

    public void login(String phone, String phoneCountry) {
        // Tag for the request queue
        String tag_json_obj = "json_obj_req";
        String url = WayrNetworkClient.url("/api/model/User");

        // Post params to be sent to the server
        JSONObject myparams = new JSONObject();

        try {
            // phoneCountry carries the dial code from the form, not the ISO country code.
            myparams.put("phoneNumber", phone);
            myparams.put("phoneCountry", phoneCountry);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, myparams,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());

                        // The dialog is dismissed and the flag cleared before the reply is parsed,
                        // so even a malformed reply lets the user try again.
                        progress.dismiss();
                        isWorking = false;

                        try {
                            // If _id, phone or phoneCountry is missing, getString throws and the
                            // handler below only logs it, so the user stays on this screen.
                            WayrNetworkClient.getInstance().setSessionLogin(response.getString("_id"), response.getString("phone"), response.getString("phoneCountry"), false);


                            // A fullName longer than two characters counts as an existing profile.
                            // The avatar URLs are optional and default to empty strings. If
                            // fullName is absent, the session above is already stored but no
                            // navigation happens.
                            if (response.getString("fullName").length() > 2){
                                String profileImageUrl = "";
                                String profileThumbUrl = "";
                                if (response.has("avatar_url")) {
                                    profileImageUrl = response.getString("avatar_url");
                                }
                                if (response.has("avatar_thumb_url")) {
                                    profileThumbUrl = response.getString("avatar_thumb_url");
                                }

                                // Update user info
                                WayrNetworkClient.getInstance().setDidInviteFriends(true);
                                WayrNetworkClient.getInstance().setSessionProfile(response.getString("fullName"), profileImageUrl, profileThumbUrl);
                            }

                            // The clear flags plus finish() keep this screen from being reached
                            // with Back after login.
                            Intent mainIntent = new Intent(LoginActivity.this, DispatchActivity.class);
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            LoginActivity.this.startActivity(mainIntent);
                            finish();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());

                // The error path resets the same state as success and leaves the user-facing
                // handling to handleVolleyError.
                progress.dismiss();
                isWorking = false;
                WayrNetworkClient.getInstance().handleVolleyError(LoginActivity.this, error);

            }
        });

        // Adding request to request queue
        jsonObjReq.setShouldCache(false);
        // The dialog is created and the flag set before queueing, so both callbacks find a
        // non-null progress.
        progress = ProgressDialog.show(this, "", "", true);
        isWorking = true;
        WayrApplication.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }
}
