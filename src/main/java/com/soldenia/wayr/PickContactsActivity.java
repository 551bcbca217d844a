/*
 * Lets the user pick phone contacts from the device address book. When the done action is chosen,
 * each picked contact is sent to the server and saved locally as a friend. A loader queries
 * phone-kind data rows from the contacts provider, filtered by the text typed in the input box,
 * and feeds them to ContactsCursorAdapter. That adapter marks a row as picked when its id is in
 * selectedIds. Tapping a row toggles it in selectedIds and selectedContacts and adds or removes a
 * name cell in the flow layout; tapping a cell removes that pick. The done action reads the picked
 * rows back, normalizes their numbers with cleanupPhoneNumber, passes each to syncServerFriend
 * with the action "add", and inserts a friend row when none with that phone exists.
 */
package com.soldenia.wayr;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.soldenia.wayr.contentprovider.FriendsContentProvider;
import com.soldenia.wayr.flowlayout.FlowLayout;
import com.soldenia.wayr.model.WayrNetworkClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class PickContactsActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {

	public static final String TAG = PickContactsActivity.class.getSimpleName();
	private ContactsCursorAdapter adapter;
	/**
	 * Current name filter for the loader: null means unfiltered. It is written by
	 * onQueryTextChange and read by onCreateLoader on each restart.
	 */
	String cursorFilter;
	private ListView listView;
	private ScrollView selectedContactScrollView;
	private SelectedContactsAdapter selectedContactsAdapter;
	private FlowLayout selectedContactsGridView;
    /**
     * Data-row ids of the picked contacts. The row adapter checks them to draw the selection icon,
     * and doInviteContacts turns them into its IN query. The ids are stored as Long objects, so
     * contains and remove compare values, not references.
     */
    public ArrayList<Long> selectedIds = new ArrayList<Long>();
    /**
     * One entry per picked contact, holding its id, name and number as read from the contacts
     * provider. Duplicate picks are detected here by number, and SelectedContactsAdapter counts
     * and renders from this list.
     */
    public ArrayList<SelectedContact> selectedContacts = new ArrayList<SelectedContact>();
	private EditText to_input;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_contacts);
		setTitle("");
		getActionBar().setLogo(null);
		selectedContactsAdapter = new SelectedContactsAdapter(this);
		selectedContactsGridView = (FlowLayout) findViewById(R.id.selected_gridview);
		selectedContactScrollView = (ScrollView) findViewById(R.id.pickConacts_scrollView);
		to_input = (EditText) findViewById(R.id.pickContacts_editText);
		to_input.addTextChangedListener(textWatcher);
		listView = (ListView) findViewById(R.id.pickContacts_listView);
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(this);
		// Called last because fillData attaches the adapter to listView, which must already be
		// looked up.
		fillData();
	}

	private void fillData() {
        String[] from = new String[] {  ContactsContract.Data.DISPLAY_NAME,
                                        ContactsContract.CommonDataKinds.Phone.NUMBER};
        // Loader id 1 is the same id that onQueryTextChange restarts. The adapter below starts
        // with a null cursor and receives the loaded one in onLoadFinished.
        getLoaderManager().initLoader(1, null, this);
        adapter = new ContactsCursorAdapter(
                this,
        		R.layout.pick_contact_row,
                null,
                from,
                new int[] { R.id.pickContactRow_contactName, R.id.pickContactRow_contactNumber},
                0);
        listView.setAdapter(adapter);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pick_contacts, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		if (item.getItemId() == R.id.action_done) {
			
			// The invite work runs to completion on this thread before finish closes the screen,
			// so every query and insert is issued before the activity goes away.
			doInviteContacts();
			finish();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

    private void doInviteContacts() {
        final String[] projection = new String[] {  ContactsContract.Data._ID,
                                                    ContactsContract.Data.DISPLAY_NAME,
                                                    ContactsContract.CommonDataKinds.Phone.NUMBER};
        // Builds a parenthesized list of quoted ids: picks 12 and 40 give ('12','40'), and no
        // picks give ().
        StringBuilder inBuilder = new StringBuilder().append("(");
        for (int i = 0; i < selectedIds.size(); i++) {

            inBuilder.append("'" + selectedIds.get(i) + "'");
            if (i < selectedIds.size()-1) inBuilder.append(",");
        }
        inBuilder.append(")");
        String where = ContactsContract.Data._ID+" IN "+inBuilder.toString();
        String[] whereArgs = new String[]{inBuilder.toString()};

        // Querying Data rows by _ID returns one row per picked phone entry. Each row becomes a
        // JSON object holding the name and the cleaned number.
        Cursor c = WayrApplication.getInstance().getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                projection, where, null, null);
        ArrayList<JSONObject> mArrayList = new ArrayList<JSONObject>();
        if (c != null) {
            while (c.moveToNext()) {
                JSONObject mObject = new JSONObject();
                try {
                    mObject.put("name", c.getString(c.getColumnIndex(ContactsContract.Data.DISPLAY_NAME)));
                    mObject.put("number", cleanupPhoneNumber(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))));
                    mArrayList.add(mObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    c.close();
                    return;
                }
            }
        }
        c.close();
        // Timestamps are formatted in GMT with the US locale, so the digits are plain ASCII. A
        // single Date is reused, so every friend added in one call gets the same last-activity and
        // last-post time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
        Date currentDate = new Date();
        for (JSONObject newFriend : mArrayList) {
            try {
                String userNameString = newFriend.getString("name");
                String userPhoneString = newFriend.getString("number");
                // The server sync is issued for every picked contact, whether or not a local
                // friend row already exists for that phone.
                WayrNetworkClient.getInstance().syncServerFriend(userNameString, userPhoneString, "add", 0, this);


                // check if we already have this friend saved
                String[] projectionFriends = {"_id",
                        "frienduserphone"};
                // Selection criteria
                String mSelectionClause = "frienduserphone LIKE ?";
                // No wildcards are added to the LIKE pattern, so the query looks for a stored
                // phone equal to the cleaned number.
                String[] selectionArgsFriends = {userPhoneString};
                Cursor cursorFriends = WayrApplication.getInstance().getContentResolver().query(
                        FriendsContentProvider.CONTENT_URI, projectionFriends , mSelectionClause, selectionArgsFriends, null);

                // A friend row is inserted only when no stored row has this phone, so inviting the
                // same number twice does not create a second local friend. Counters and flags
                // start at "0".
                if (cursorFriends == null || cursorFriends.getCount() == 0) {

                    // Defines a new Uri object that receives the result of the insertion
                    Uri mNewUri;

                    // Defines an object to contain the new values to insert
                    ContentValues mNewValues = new ContentValues();

                    mNewValues.put("friendusername", userNameString);
                    mNewValues.put("frienduserphone", userPhoneString);
                    mNewValues.put("friendlastactivitytime", sdf.format(currentDate));
                    mNewValues.put("friendlastposttime", sdf.format(currentDate));
                    mNewValues.put("friendmuted", "0");
                    mNewValues.put("friendblocked", "0");
                    mNewValues.put("friendtotalunread", "0");
                    mNewValues.put("friendsendstatus", "0");

                    // Insert the new row, returning the URI of the new row.
                    mNewUri = getContentResolver().insert(
                            FriendsContentProvider.CONTENT_URI,
                            mNewValues                          // the values to insert
                    );
                    Log.d(TAG, "Added local friend with phone: "+ userPhoneString);
                }
                cursorFriends.close();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes separators, then rewrites numbers longer than two characters into a prefixed form. A
     * leading "00" becomes "+", so "0049 171 555" becomes "+49171555". Otherwise a leading "0" is
     * dropped and the value stored under phoneCountryKey is prepended, so "0171-5550" becomes that
     * value followed by "1715550". Any other number not starting with "+" also gets that value
     * prepended. The "00" test must come before the "0" test, or "0049" would become the stored
     * value followed by "049". Results of two characters or fewer are returned with only
     * separators stripped.
     */
    public static String cleanupPhoneNumber(String dirtyPhone) {
        String newString = PhoneNumberUtils.stripSeparators(dirtyPhone);
        if (newString.length() > 2) {
            String firstLetter = newString.substring(0, 1);
            if (newString.substring(0, 2).equalsIgnoreCase("00")) {
                newString = newString.substring(2);
                newString = "+" + newString;
            } else if (firstLetter.equalsIgnoreCase("0")) { // replace 0 with country tel code
                newString = newString.substring(1);
                // When no country value is stored, the empty default means the number simply loses
                // its leading 0.
                newString = WayrNetworkClient.getInstance().sharedpreferences.getString("phoneCountryKey", "") + newString;
            } else if (!firstLetter.equalsIgnoreCase("+")) {
                newString = WayrNetworkClient.getInstance().sharedpreferences.getString("phoneCountryKey", "") + newString;
            }
        }
        return newString;
    }

	@Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Both branches keep only phone-kind data rows, and results are sorted by display name.
        // The _ID selected here is the id the ListView hands to onItemClick, and it is what
        // selectedIds stores.
        Uri baseUri = ContactsContract.Data.CONTENT_URI;

        // Now create and return a CursorLoader that will take care of
        // creating a Cursor for the data being displayed.
        String select = null;
        String[] selectArgs = null;
        if (cursorFilter != null) {
            // With a filter, rows match when the display name contains the typed text anywhere,
            // since the argument is wrapped as %text%.
            select = ContactsContract.Data.DISPLAY_NAME + " like ? AND " + ContactsContract.Data.MIMETYPE + " like '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'";
            selectArgs = new String[] { "%" + cursorFilter + "%" };
        } else {
            // Without a filter, rows with an empty number are left out.
            select = ContactsContract.CommonDataKinds.Phone.NUMBER + " != '' AND " + ContactsContract.Data.MIMETYPE + " like '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'";
        }
        return new CursorLoader(this, baseUri,
                new String[] { ContactsContract.Data._ID,
                        ContactsContract.Data.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.Data.LOOKUP_KEY },
                select, selectArgs,
                ContactsContract.Data.DISPLAY_NAME + " ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Swap the new cursor in.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed.  We need to make sure we are no
        // longer using it.
        adapter.swapCursor(null);
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Log.d(TAG, "item clicked");
		
        final String[] projection = new String[] { ContactsContract.Data._ID, ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };
        // Appending the row id to the Data content URI fetches just the tapped row.
        Uri contactUri = Uri.parse(ContactsContract.Data.CONTENT_URI+ "/" + id);
        Cursor c = WayrApplication.getInstance().getContentResolver().query(contactUri,
                projection, null, null, null);
        if (c != null) {
            c.moveToFirst();
            final int nameCol = c.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
            String name = c.getString(nameCol);
            final int numberCol = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            String number = c.getString(numberCol);
            SelectedContact selectedContact = new SelectedContact();
            selectedContact.contactId = id;
            selectedContact.contactName = name;
            selectedContact.contactNumber = number;
            boolean contactAlreadySelected = false;
            int selectedContactPosition = 0;
            long contactId = 0;
            // Picks are matched by number rather than by id, so two data rows carrying the same
            // number count as one pick.
            for (SelectedContact sContact : selectedContacts) {
                if (sContact.contactNumber.equalsIgnoreCase(selectedContact.contactNumber)) {
                    contactAlreadySelected = true;
                    selectedContactPosition = selectedContacts.indexOf(sContact);
                    contactId = sContact.contactId;
                    break;
                }
            }

            // Example: rows 5 and 9 share a number. Tapping 5 adds it. Tapping 9 then finds that
            // number, removes entry 5 and its cell (cells are tagged with their id), and sets id
            // to 5, so the toggle below removes 5 from selectedIds.
            if (contactAlreadySelected) {
                selectedContacts.remove(selectedContactPosition);
                View removeView = selectedContactsGridView.findViewWithTag(contactId);
                selectedContactsGridView.removeView(removeView);
                // The selected row's id, not the tapped one, is toggled off below.
                id = contactId;
            } else {
                selectedContacts.add(selectedContact);
                View v = getLayoutInflater().inflate(R.layout.selected_contact_grid_cell, parent, false);
                ((TextView)v.findViewById(R.id.selected_contact_cell_name)).setText(name);
                // Tapping a cell removes the cell, its id and the SelectedContact whose id matches
                // the cell's tag. It then refreshes the list so that row's selection icon is
                // redrawn.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // handle click for each item
                        View removeView = selectedContactsGridView.findViewWithTag(v.getTag());
                        selectedContactsGridView.removeView(removeView);
                        // The tag is a Long, so this calls remove(Object) and removes by value,
                        // not by index.
                        selectedIds.remove(v.getTag());
                        adapter.notifyDataSetChanged();
                        int selectedContactPosition = 0;
                        for (SelectedContact sContact : selectedContacts) {
                            if (sContact.contactId == ((Long)v.getTag()).longValue()) {
                                selectedContactPosition = selectedContacts.indexOf(sContact);
                                break;
                            }
                        }
                        selectedContacts.remove(selectedContactPosition);
                        selectedContactsAdapter.notifyDataSetChanged();
                    }
                });
                // A Long tag lets findViewWithTag locate the cell by value and lets selectedIds
                // remove it by value. The tag is set before the view is added, so the cell can be
                // found as soon as it is visible.
                v.setTag(Long.valueOf(id));
                selectedContactsGridView.addView(v, selectedContactsGridView.getChildCount());

            }

            c.close();
            // Posting defers the scroll until after the new cell has been laid out, so the scroll
            // view reaches the true bottom.
            selectedContactScrollView.post(new Runnable() {
                @Override
                public void run() {
                    selectedContactScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
		// A long cannot narrow to int, so contains and remove box id to Long and act by value.
		// This toggles the id: it is added on a first pick and removed on a repeat.
		if (selectedIds.contains(id)) {
            selectedIds.remove(id);
        } else {
            selectedIds.add(id);
		}
        selectedContactsAdapter.notifyDataSetChanged();
		// Rebinding the visible rows makes their selection icons follow the updated selectedIds.
		adapter.notifyDataSetChanged();
		
	}

	/**
	 * Called when the user submits a query.
	 *
	 * If true is returned, it means the query is being handled in your code. If false is returned,
	 * SearchView uses the Intent attached to your SearchableInfo to deal with the query.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	/**
	 * Called when the contents of the search field change.
	 *
	 * This will be called for real time filtering.
	 * @return true if the listener has consumed the event, false otherwise.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		// Empty text becomes null, so onCreateLoader takes the unfiltered branch. restartLoader
		// drops the old query and runs a new one with the current filter.
		cursorFilter = !TextUtils.isEmpty(newText) ? newText : null;
        getLoaderManager().restartLoader(1, null, this);	
        return true;
		
	}

	/**
	 * Forwards every edit of the input box to onQueryTextChange, so the list filters as the user
	 * types. The other two callbacks do nothing.
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			onQueryTextChange(s.toString());	
		}
	};
	
	/**
	 * Renders one name cell per entry in selectedContacts. getItem and getItemId return null and
	 * 0, so only getCount and getView carry data.
	 */
	public class SelectedContactsAdapter extends BaseAdapter {
		private Context mContext;

	    public SelectedContactsAdapter(Context c) {
	        mContext = c;
	    }

	    public int getCount() {
	        return selectedContacts.size();
	    }

	    public Object getItem(int position) {
	        return null;
	    }

	    public long getItemId(int position) {
	        return 0;
	    }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            LayoutInflater inflater = LayoutInflater.from(PickContactsActivity.this);
            // A recycled view is reused as is, and only its name text is replaced.
            if (convertView == null) {
                v = inflater.inflate(R.layout.selected_contact_grid_cell, parent,false);
            } else {
                v = convertView;
            }
            TextView nameTextView = (TextView)v.findViewById(R.id.selected_contact_cell_name);
            SelectedContact contact = selectedContacts.get(position);
            nameTextView.setText(contact.contactName);
            return v;
        }
		
	}
	
	/**
	 * The number is kept as read from the provider, uncleaned. It is compared case-insensitively
	 * in onItemClick.
	 */
	class SelectedContact {
		public long contactId;
		public String contactName;
		public String contactNumber;
	}
	
	/**
	 * Fills each contact row from the cursor and shows the selected or unselected icon depending
	 * on whether the row's _ID is in selectedIds.
	 */
	class ContactsCursorAdapter extends SimpleCursorAdapter {

        final String TAG = ContactsCursorAdapter.class.getSimpleName();
        Cursor items;
        private int layout;

        private Context context;
        private int mSelectedPosition;

        public ContactsCursorAdapter(Context context, int layout, Cursor c,
                String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
            this.context = context;
            this.layout = layout;
        }

        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // getCursor returns the adapter's own cursor, which the adapter has already moved to
            // the row being created, so this reads the same row that bindView then reads.
            Cursor c = getCursor();

            final LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(layout, parent, false);
            final int idCol = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
            Long id = c.getLong(idCol);
            final int nameCol = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            String name = c.getString(nameCol);
            final int numberCol = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            String number = c.getString(numberCol);

            final ImageView view = (ImageView) v.findViewById(R.id.pickContactRow_imageView);
            final TextView name_text = (TextView) v.findViewById(R.id.pickContactRow_contactName);
            final TextView numberTextView = (TextView) v.findViewById(R.id.pickContactRow_contactNumber);
            final ImageView selectedImageView = (ImageView) v.findViewById(R.id.pickContactRow_selectedIV);

            name_text.setText(name);
            numberTextView.setText(number);
            // The boxed Long is compared by value against selectedIds.
            if (selectedIds.contains(id)) {
                selectedImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.contact_select_true));
            } else {
                selectedImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.contact_select_false));
            }
            return v;
        }

        @Override
        public void bindView(View v, Context context, Cursor c) {

            // bindView repeats the filling done in newView, so recycled rows also get the correct
            // text and icon for their new position.
            final int idCol = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
            Long id = c.getLong(idCol);
            final int nameCol = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            String name = c.getString(nameCol);
            final int numberCol = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            String number = c.getString(numberCol);

            final ImageView view = (ImageView) v.findViewById(R.id.pickContactRow_imageView);
            final TextView name_text = (TextView) v.findViewById(R.id.pickContactRow_contactName);
            final TextView numberTextView = (TextView) v.findViewById(R.id.pickContactRow_contactNumber);
            final ImageView selectedImageView = (ImageView) v.findViewById(R.id.pickContactRow_selectedIV);

            name_text.setText(name);
            numberTextView.setText(number);
            if (selectedIds.contains(id)) {
                selectedImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.contact_select_true));
            } else {
                selectedImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.contact_select_false));
            }

        }

	 }
}
