/*
 * Fills a list of saved places from a cursor, showing each place's name, its distance from the
 * device's last known position, and a delete button. That position is read once in the
 * constructor, so every distance is measured from the same fixed point until a new adapter is
 * built. newView and bindView run the same steps. The delete button carries the row's _id as its
 * tag, and its handler passes that id to the listener.
 */
package com.soldenia.wayr;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class WayrLocationsAdapter extends SimpleCursorAdapter {
	
	private Context context;
	private int layout;
	private WayrLocationsAdapterListener mListener;
	Cursor items;
    private int mSelectedPosition;
    /**
     * The reference point for every distance, set only in the constructor.
     */
    private Location currentLocation;
    private SimpleDateFormat dateFormat;
    public static final String TAG = WayrLocationsAdapter.class.getSimpleName();

	
	public WayrLocationsAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags, WayrLocationsAdapterListener listener) {
		super(context, layout, c, from, to, flags);
		this.context = context;
		this.layout = layout;
		this.mListener = listener;
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
		currentLocation = new Location("");
		// Double.valueOf throws if the stored latitude or longitude string is null or not numeric,
		// so building the adapter depends on a position having been saved.
		currentLocation.setLatitude(Double.valueOf(WayrApplication.getInstance().getLatestLatString()));
		currentLocation.setLongitude(Double.valueOf(WayrApplication.getInstance().getLatestLongString()));
	}
	
	/**
	 * Returns an empty string when either coordinate is null, a single character, or exactly
	 * "0.0", which counts as no position. Otherwise the distance in meters picks the text: 120
	 * gives "(You are here)", 432.7 gives "433 meters away", and 2345 gives 2.345 km, formatted as
	 * "2.3 Kilometers away".
	 */
	private String distance(String latitude, String longitude) {
		
		String result_text = "";
		
		if (longitude != null && latitude != null && longitude.length()>1 && latitude.length()>1 && !longitude.equalsIgnoreCase("0.0") && !latitude.equalsIgnoreCase("0.0") ) {
			
			//calc distance
			Location mLocation = new Location("");
	        mLocation.setLatitude(Double.parseDouble(latitude));
	        mLocation.setLongitude(Double.parseDouble(longitude));
		    
	        // distanceTo returns meters as a float, which is why the thresholds below are 150 and
	        // 1000.
	        float distanceFloat = currentLocation.distanceTo(mLocation);
	        
	        if (distanceFloat<=150) {
	        	result_text = "(You are here)";
	        } else if (distanceFloat>150 && distanceFloat<1000) {
	        	result_text = String.format("%.0f", distanceFloat) + " meters away";
	        } else {
	        	result_text = String.format("%.1f", distanceFloat/1000) + " Kilometers away";
	        }
		}
		return result_text;
	}

	@Override
    public void bindView(View v, Context context, Cursor c) {
        
        int nameCol = c.getColumnIndex("locationname");
        String name = c.getString(nameCol);
        int latitudeCol = c.getColumnIndex("locationgeolat");
        String latitude = c.getString(latitudeCol);
        int longitudeCol = c.getColumnIndex("locationgeolon");
        String longitude = c.getString(longitudeCol);

        TextView name_text = (TextView) v.findViewById(R.id.location_nameTV);
        TextView distance_text = (TextView) v.findViewById(R.id.location_distanceTV);
        ImageView deleteImageView = (ImageView) v.findViewById(R.id.location_deleteBtn);
        
        // The listener is attached before the tag is set, which is fine because the tag is only
        // read when a tap happens.
        deleteImageView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
            	   mListener.deleteTappedForId((Long) v.getTag());
               }    
            });
        // The tag is rewritten on every bind, so a recycled view reports the id of the row it now
        // shows.
        deleteImageView.setTag(Long.valueOf(c.getLong(c.getColumnIndex("_id"))));

        if (name_text != null) {
            name_text.setText(name);
        }
        
        // An empty result clears the text, so a recycled view does not keep the previous place's
        // distance.
        String distance = distance(latitude, longitude);
        if (distance.length()>0) {
            distance_text.setText(distance);
        } else {
        	distance_text.setText("");
        }

    }

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		// Reads from the adapter's own cursor rather than the parameter, so that cursor must
		// already be on the row being created.
		Cursor c = getCursor();
		final LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(layout, parent, false);
		
		int nameCol = c.getColumnIndex("locationname");
        String name = c.getString(nameCol);
        int latitudeCol = c.getColumnIndex("locationgeolat");
        String latitude = c.getString(latitudeCol);
        int longitudeCol = c.getColumnIndex("locationgeolon");
        String longitude = c.getString(longitudeCol);

        TextView name_text = (TextView) v.findViewById(R.id.location_nameTV);
        TextView distance_text = (TextView) v.findViewById(R.id.location_distanceTV);
        ImageView deleteImageView = (ImageView) v.findViewById(R.id.location_deleteBtn);
        
        deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
              	   mListener.deleteTappedForId((Long) v.getTag());
                 }    
              });
        deleteImageView.setTag(Long.valueOf(c.getLong(c.getColumnIndex("_id"))));

        if (name_text != null) {
            name_text.setText(name);
        }
        
        String distance = distance(latitude, longitude);
        if (distance.length()>0) {
            distance_text.setText(distance);
        } else {
        	distance_text.setText("");
        }
        
        // The framework binds this view again right after it is created, with the same values.
        return v;
	}
}
