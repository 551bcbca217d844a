/*
 * Fills each row of a friends list from a database cursor, showing the friend's name, an optional
 * address, an unread indicator with a relative post time, a sending frame and four action buttons.
 * newView and bindView read the same columns and apply the same rules. The framework calls
 * bindView after newView for a fresh row, so the two must stay in step. Each button carries the
 * row's _id as its tag, and its click handler passes that id to the listener given at
 * construction, so every action goes back to the caller keyed by row id.
 */
package com.soldenia.wayr;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class WayrCursorAdapter extends SimpleCursorAdapter {
	
	private Context context;
	private int layout;
	/**
	 * Receives every button tap and is called from the click handlers with no null check, so the
	 * constructor must be given a non-null listener for taps to work.
	 */
	private WayrAdapterListener mListener;
	Cursor items;
    private int mSelectedPosition;
    /**
     * Parses friendlastposttime values shaped like "yyyy-MM-dd HH:mm:ss".
     */
    private SimpleDateFormat dateFormat;
    public static final String TAG = WayrCursorAdapter.class.getSimpleName();

	
	public WayrCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags, WayrAdapterListener listener) {
		super(context, layout, c, from, to, flags);
		this.context = context;
		this.layout = layout;
		this.mListener = listener;
		// Locale.US keeps digit and field parsing independent of the user's locale, and the GMT
		// zone below makes stored times read as UTC whatever zone the device is in.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
	}

	@Override
    public void bindView(View v, Context context, Cursor c) {
        
        // Columns are looked up by name on every bind. Both counts are stored as text and parsed,
        // so a null or non-numeric value in friendtotalunread or friendsendstatus throws
        // NumberFormatException and the row fails to bind.
        int nameCol = c.getColumnIndex("friendusername");
        String name = c.getString(nameCol);
        int addressCol = c.getColumnIndex("friendaddress");
        String address = c.getString(addressCol);
        int numberUnreadCol = c.getColumnIndex("friendtotalunread");
        int numberUnread = Integer.parseInt(c.getString(numberUnreadCol));
        int timeCol = c.getColumnIndex("friendlastposttime");
        String postTime = c.getString(timeCol);
        int sendStatusCol = c.getColumnIndex("friendsendstatus");
        int sendStatus = Integer.parseInt(c.getString(sendStatusCol));

        TextView name_text = (TextView) v.findViewById(R.id.friendRow_friendNameTV);
        TextView addressTextView = (TextView) v.findViewById(R.id.friendRow_address);
        ImageView unreadImageView = (ImageView) v.findViewById(R.id.friendRow_mainButtonImageView);
        TextView timeAgoTextView = (TextView) v.findViewById(R.id.friendRow_timeAgoTV);
        RelativeLayout sendingLocationRL = (RelativeLayout) v.findViewById(R.id.friendRow_updatingFrame);
        
        ImageView deleteImageView = (ImageView) v.findViewById(R.id.friend_deleteBtn);
        ImageView blockImageView = (ImageView) v.findViewById(R.id.friend_blockBtn);
        ImageView muteImageView = (ImageView) v.findViewById(R.id.friend_muteBtn);

        // The tags are rewritten on every bind because row views are recycled. The handlers read
        // them at tap time, so a reused view reports the id of the row it currently shows.
        unreadImageView.setTag(Long.valueOf(c.getLong(c.getColumnIndex("_id"))));
        deleteImageView.setTag(Long.valueOf(c.getLong(c.getColumnIndex("_id"))));
        blockImageView.setTag(Long.valueOf(c.getLong(c.getColumnIndex("_id"))));
        muteImageView.setTag(Long.valueOf(c.getLong(c.getColumnIndex("_id"))));

        // Only the name view is null-checked, so the other views are expected to exist in the row
        // layout.
        if (name_text != null) {
            name_text.setText(name);
        }
        
        // An empty address and the literal text "null" are both treated as no address. GONE lets
        // the row give up the space the address would take.
        if (address != null && address.length()>0 && !address.equalsIgnoreCase("null")) {
        	addressTextView.setVisibility(View.VISIBLE);
            addressTextView.setText(address);
        } else {
        	addressTextView.setVisibility(View.GONE);
        }
        
       // For example, a friendtotalunread of "2" gives the active icon and a visible time label,
       // while "0" gives the off icon and an INVISIBLE label, which keeps its space so the row
       // does not shift.
       if (numberUnread>0) {
    	   unreadImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.getting_location));
    	   timeAgoTextView.setVisibility(View.VISIBLE);
    	   try {
			   // getTimeAgo receives epoch milliseconds from the GMT parse. If postTime does not
			   // match the pattern, the label is hidden rather than keeping text from an earlier
			   // bind of a recycled view.
			   timeAgoTextView.setText(WayrApplication.getTimeAgo(dateFormat.parse(postTime).getTime(), context));
		   } catch (ParseException e) {
			   e.printStackTrace();
			   timeAgoTextView.setVisibility(View.INVISIBLE);
		   }
       } else {
    	   unreadImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.getting_location_off));
    	   timeAgoTextView.setVisibility(View.INVISIBLE);
       }
       
       // Any nonzero friendsendstatus shows the sending frame. The push receiver writes "0", which
       // hides it.
       if (sendStatus != 0) {
    	   sendingLocationRL.setVisibility(View.VISIBLE);
       } else {
    	   sendingLocationRL.setVisibility(View.GONE);
       }
       
       // Each handler reads the id from the tapped view instead of from the cursor, because the
       // cursor's position has moved on by the time a tap arrives.
       unreadImageView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
        	   mListener.showMapTappedForId((Long) v.getTag());
           }    
        });
       
       deleteImageView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
        	   mListener.deleteTappedForId((Long) v.getTag());
           }    
        });
       
       blockImageView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
        	   mListener.blockTappedForId((Long) v.getTag());
           }    
        });
       
       muteImageView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
        	   mListener.muteTappedForId((Long) v.getTag());
           }    
        });

    }

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		// Reads from the adapter's own cursor rather than the parameter, so that cursor must
		// already sit on the row being created.
		Cursor c = getCursor();
		final LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated against parent so it gets layout params, but not attached, because an adapter
		// must return a detached view.
		View v = inflater.inflate(layout, parent, false);
		int nameCol = c.getColumnIndex("friendusername");
        String name = c.getString(nameCol);
        int addressCol = c.getColumnIndex("friendaddress");
        String address = c.getString(addressCol);
        int numberUnreadCol = c.getColumnIndex("friendtotalunread");
        int numberUnread = Integer.parseInt(c.getString(numberUnreadCol));
        int timeCol = c.getColumnIndex("friendlastposttime");
        String postTime = c.getString(timeCol);
        int sendStatusCol = c.getColumnIndex("friendsendstatus");
        int sendStatus = Integer.parseInt(c.getString(sendStatusCol));

        TextView name_text = (TextView) v.findViewById(R.id.friendRow_friendNameTV);
        TextView addressTextView = (TextView) v.findViewById(R.id.friendRow_address);
        ImageView unreadImageView = (ImageView) v.findViewById(R.id.friendRow_mainButtonImageView);
        TextView timeAgoTextView = (TextView) v.findViewById(R.id.friendRow_timeAgoTV);
        RelativeLayout sendingLocationRL = (RelativeLayout) v.findViewById(R.id.friendRow_updatingFrame);
        
        ImageView deleteImageView = (ImageView) v.findViewById(R.id.friend_deleteBtn);
        ImageView blockImageView = (ImageView) v.findViewById(R.id.friend_blockBtn);
        ImageView muteImageView = (ImageView) v.findViewById(R.id.friend_muteBtn);


        
		// These tags are set the same way as in bindView, which overwrites them whenever the view
		// is bound or reused.
		unreadImageView.setTag(Long.valueOf(c.getLong(c.getColumnIndex("_id"))));
		deleteImageView.setTag(Long.valueOf(c.getLong(c.getColumnIndex("_id"))));
		blockImageView.setTag(Long.valueOf(c.getLong(c.getColumnIndex("_id"))));
		muteImageView.setTag(Long.valueOf(c.getLong(c.getColumnIndex("_id"))));

        if (name_text != null) {
            name_text.setText(name);
        }
        
        if (address != null && address.length()>0 && !address.equalsIgnoreCase("null")) {
        	addressTextView.setVisibility(View.VISIBLE);
            addressTextView.setText(address);
        } else {
        	addressTextView.setVisibility(View.GONE);
        }
        
       if (numberUnread>0) {
    	   unreadImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.getting_location));
    	   timeAgoTextView.setVisibility(View.VISIBLE);
    	   try {
			   timeAgoTextView.setText(WayrApplication.getTimeAgo(dateFormat.parse(postTime).getTime(), context));
		   } catch (ParseException e) {
			   e.printStackTrace();
			   timeAgoTextView.setVisibility(View.INVISIBLE);
		   }
       } else {
    	   unreadImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.getting_location_off));
    	   timeAgoTextView.setVisibility(View.INVISIBLE);
       }
       
       if (sendStatus != 0) {
    	   sendingLocationRL.setVisibility(View.VISIBLE);
       } else {
    	   sendingLocationRL.setVisibility(View.GONE);
       }
       
       unreadImageView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
        	   mListener.showMapTappedForId((Long) v.getTag());
           }    
        });
       
       deleteImageView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
        	   mListener.deleteTappedForId((Long) v.getTag());
           }    
        });
       
       blockImageView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
        	   mListener.blockTappedForId((Long) v.getTag());
           }    
        });
       
       muteImageView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
        	   mListener.muteTappedForId((Long) v.getTag());
           }    
        });
        
        // The returned view is already fully populated, and the framework's following bindView
        // call fills it again from the same row.
        return v;
	}
}
