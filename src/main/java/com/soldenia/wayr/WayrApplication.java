/*
 * Process-wide state created before any activity: a static instance reachable from anywhere, one
 * Volley queue built on first use, Parse set up from string resources, the activity lifecycle
 * counter, and a listener that records the newest coordinates. Other classes reach all of this
 * through getInstance, which returns this object once onCreate has run. The latest position stays
 * 0,0 until the first update arrives, and readers get it as text.
 */
package com.soldenia.wayr;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.parse.Parse;

/**
 * Holds the single Volley queue, initialises Parse, tracks which activities are showing and keeps
 * the device's latest position from the location updates.
 */
public class WayrApplication extends Application {

    public static final String TAG = WayrApplication.class.getSimpleName();

    private static WayrApplication mInstance;
    private RequestQueue mRequestQueue;
    private double latestLat;
    private double latestLong;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so that any code run from here on finds the instance through
        // getInstance.
        mInstance = this;

        Parse.initialize(this, getString(R.string.parse_app_id), getString(R.string.parse_client_key));
        // Registered before any activity starts, so MyLifecycleHandler's counters see every event
        // from the beginning.
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());

        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Called on the main thread's looper, the thread that registered the listener, so
                // the fields are written on that thread.
                latestLat = location.getLatitude();
                latestLong = location.getLongitude();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // getProviders(false) returns every provider, enabled or not, so updates are requested
        // from each one, and the listener keeps whichever reported last.
        for (String provider : locationManager.getProviders(false)) {
            // Asks each provider for updates at least 60000 ms apart and only after at least 50 m
            // of movement.
            locationManager.requestLocationUpdates(provider, 60000, 50, locationListener);
        }
    }

    public static synchronized WayrApplication getInstance() {
        return mInstance;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Built with the application context, so the queue outlives every activity and is
            // never rebuilt.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // An empty or null tag falls back to TAG, so every request carries a tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public String getLatestLatString() {
        // Example: a latitude of 48.85 returns "48.85"; before any update it returns "0.0".
        return String.valueOf(latestLat);
    }

    public String getLatestLongString() {
        return String.valueOf(latestLong);
    }

    /**
     * Turns a time in milliseconds into a label such as "just now", "5 minutes ago" or "yesterday".
     */
    public static String getTimeAgo(long time, Context context) {
        final long second = 1000;
        final long minute = 60 * second;
        final long hour = 60 * minute;
        final long day = 24 * hour;

        // Example: a diff of 150000 ms is past 2 minutes but under an hour, and integer division
        // gives "2 minutes ago".
        long diff = System.currentTimeMillis() - time;
        if (diff < minute) {
            return "just now";
        } else if (diff < 2 * minute) {
            return "a minute ago";
        } else if (diff < hour) {
            return diff / minute + " minutes ago";
        } else if (diff < 2 * hour) {
            return "an hour ago";
        } else if (diff < day) {
            return diff / hour + " hours ago";
        } else if (diff < 2 * day) {
            // Covers 24 up to just under 48 hours; a time in the future gives a negative diff and
            // so "just now".
            return "yesterday";
        }
        // Example: 3.5 days gives "3 days ago", because the remainder is dropped.
        return diff / day + " days ago";
    }
}
