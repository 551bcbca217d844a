/*
 * Shows a dialog listing country names read as a JSON array through
 * LoginActivity.readFileAsString, and reports the tapped entry to a listener. newInstance stores
 * the title in the arguments, onCreateView parses the array into the countries field, and the
 * click handler reads that same array by list position, so list order and array order must match.
 * setListener should be called before a tap, because with no listener a tap does nothing.
 */
package com.soldenia.wayrCountry;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.soldenia.wayr.LoginActivity;
import com.soldenia.wayr.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog listing every country of res/raw/countries.json by name; a tap hands the country's name,
 * code and dial code to the listener.
 */
public class CountryPicker extends DialogFragment {

    /**
     * Key of the title in the fragment arguments, which the framework keeps when it re-creates the
     * fragment.
     */
    private static final String ARG_TITLE = "dialogTitle";

    private CountryPickerListener listener;
    /**
     * Stays empty if reading or parsing the file fails; the name list is then empty too, so there
     * is nothing to tap.
     */
    private JSONArray countries = new JSONArray();

    public static CountryPicker newInstance(String title) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.country_picker, container, false);
        if (getDialog() != null) {
            // getDialog() is null when the fragment is embedded as a plain view, so the title is
            // only set on a real dialog.
            getDialog().setTitle(getArguments().getString(ARG_TITLE));
        }

        ArrayList<String> names = new ArrayList<String>();
        try {
            countries = new JSONArray(LoginActivity.readFileAsString(getActivity()));
            // An entry without "name" stops the loop there, leaving fewer names than countries;
            // the earlier positions still line up.
            for (int i = 0; i < countries.length(); i++) {
                names.add(countries.getJSONObject(i).getString("name"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ListView listView = (ListView) view.findViewById(R.id.country_picker_listview);
        // Row i shows the name of countries[i], and the click handler depends on that match.
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The picker never dismisses itself here, so closing is left to the listener or
                // the user.
                if (listener == null) {
                    return;
                }
                try {
                    JSONObject country = countries.getJSONObject(position);
                    // A missing "code" or "dial_code" throws before the listener is called, so the
                    // tap is dropped.
                    listener.onSelectCountry(country.getString("name"), country.getString("code"), country.getString("dial_code"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }
}
