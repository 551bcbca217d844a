/*
 * Exercises the contact picker opened from MainActivity's menu, over a stub contacts provider
 * holding four contacts, one of them without a number. The setup waits for three rows, so a
 * contact with an empty number is not listed. rows, tap and check lay the list out at 480 by 2000
 * pixels first so that its row views exist. The tests then drive the To field, row taps, the chip
 * area and the Done item, and read the backend and FriendsContentProvider. The last test checks
 * FlowLayout's wrapping on its own.
 */
package com.soldenia.wayr;

import static android.view.View.MeasureSpec.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.soldenia.wayr.contentprovider.FriendsContentProvider;
import com.soldenia.wayr.flowlayout.FlowLayout;
import com.soldenia.wayr.model.WayrNetworkClient;

import contacts.ContactsStubProvider;
import java.util.*;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PickContactsTest extends WayrTestCase {

    private PickContactsActivity pick;
    private ListView list;

    @Before
    public void openFromMainMenu() throws Exception {
        Robolectric.setupContentProvider(ContactsStubProvider.class, ContactsContract.AUTHORITY);
        // The numbers come in +49, leading-0 and 0049 forms so the tests can check how each
        // becomes a full number.
        for (String[] c : new String[][]{{"Carl", "+49 1111"}, {"Anna", "0151 2222"}, {"Bert", ""}, {"Dora", "0049 3333"}}) {
            addContact(c[0], c[1]);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_pick_contacts);
        pick = launch(shadowOf(main).getNextStartedActivity());
        list = pick.findViewById(R.id.pickContacts_listView);
        // Bert has an empty number, so only three of the four contacts are awaited.
        await(3);
    }

    private void addContact(String name, String number) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.DISPLAY_NAME, name);
        v.put(Phone.NUMBER, number);
        v.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
    }

    private void await(int rows) throws Exception {
        // The list fills after the activity starts, so row counts are waited for rather than read
        // at once.
        idleUntil(() -> list.getCount() == rows);
    }

    private List<String> rows() {
        // Exact measure and layout make the ListView create views for its visible rows, and 2000
        // px is tall enough for the few rows used here.
        list.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(2000, EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            // Each row reads as "name number", the form the assertions compare against.
            rows.add(((TextView) r.findViewById(R.id.pickContactRow_contactName)).getText() + " "
                    + ((TextView) r.findViewById(R.id.pickContactRow_contactNumber)).getText());
        }
        return rows;
    }

    private void tap(int pos) {
        // rows() is called for its layout, so that getChildAt(pos) is a real row.
        rows();
        list.performItemClick(list.getChildAt(pos), pos, list.getItemIdAtPosition(pos));
    }

    private int check(int pos) {
        rows();
        View mark = list.getChildAt(pos).findViewById(R.id.pickContactRow_selectedIV);
        // Returns the resource id of the row's mark, contact_select_true or contact_select_false.
        return shadowOf(((ImageView) mark).getDrawable()).getCreatedFromResId();
    }

    private ViewGroup chips() {
        return pick.findViewById(R.id.selected_gridview);
    }

    private int localFriends(String phone) {
        return app.getContentResolver().query(FriendsContentProvider.CONTENT_URI, null, "frienduserphone = ?", new String[]{phone}, null).getCount();
    }

    @Test
    public void doneAddsChosenContactsOnBackendAndLocallyOnce() throws Exception {
        // createUser's return value is used as the session login; Pia's full number becomes
        // +491705550001.
        WayrNetworkClient.getInstance().setSessionLogin(createUser("01705550001", "Pia"), "01705550001", "+49", true);
        JSONObject user = backend.userWithPhone("+491705550001");
        ContentValues known = new ContentValues();
        // A local friend already holds Anna's number in full form, to check that Done adds no
        // second local row for it.
        known.put("frienduserphone", "+491512222");
        known.put("friendtotalunread", "0");
        known.put("friendsendstatus", "0");
        app.getContentResolver().insert(FriendsContentProvider.CONTENT_URI, known);
        addContact("Emil", "151 4444");
        await(4);
        // Rows are sorted by name, with Emil placed after the first three.
        assertEquals(Arrays.asList("Anna 0151 2222", "Carl +49 1111", "Dora 0049 3333", "Emil 151 4444"), rows());
        // Taps select Anna, Dora and Emil.
        tap(0);
        tap(2);
        tap(3);
        shadowOf(pick).clickMenuItem(R.id.action_done);
        assertTrue(pick.isFinishing());
        idleUntil(() -> backend.friendsOf(user).size() == 3);
        Set<String> phones = new HashSet<>();
        for (JSONObject f : backend.friendsOf(user)) phones.add(f.getString("friend_user_phone"));
        // Each number is made full: "0151 2222" loses the 0 to give +491512222, "0049 3333" reads
        // 00 as + to give +493333, and "151 4444" gains +49 to give +491514444.
        assertEquals(new HashSet<>(Arrays.asList("+491512222", "+493333", "+491514444")), phones);
        // Anna's existing row stays single and Dora's is created once.
        assertEquals(1, localFriends("+491512222"));
        assertEquals(1, localFriends("+493333"));
    }

    @Test
    public void toFieldFiltersByNameAndClearingShowsAll() throws Exception {
        EditText to = pick.findViewById(R.id.pickContacts_editText);
        // Only Carl's name contains "ar", so the filter leaves one row.
        to.setText("ar");
        await(1);
        assertEquals(Arrays.asList("Carl +49 1111"), rows());
        to.setText("");
        await(3);
    }

    @Test
    public void tappingAgainOrTheChipUnselects() throws Exception {
        tap(0);
        tap(1);
        // Each selected contact adds one chip.
        assertEquals(2, chips().getChildCount());
        assertEquals(R.drawable.contact_select_true, check(0));
        assertEquals(R.drawable.contact_select_true, check(1));
        tap(0);
        assertEquals(1, chips().getChildCount());
        assertEquals(R.drawable.contact_select_false, check(0));
        // After Anna was unselected, the only chip left is Carl's, and tapping it clears his row
        // mark.
        chips().getChildAt(0).performClick();
        assertEquals(0, chips().getChildCount());
        assertEquals(R.drawable.contact_select_false, check(1));
        // A second row with a selected number unselects the first row's chip.
        addContact("Anne", "0151 2222");
        await(4);
        // Rows sort as Anna, Anne, Carl, Dora, so positions 0 and 1 are the two rows that share
        // 0151 2222.
        tap(0);
        tap(1);
        assertEquals(0, chips().getChildCount());
        assertEquals(R.drawable.contact_select_false, check(0));
        assertEquals(R.drawable.contact_select_false, check(1));
    }

    @Test
    public void flowLayoutWrapsIntoSecondRow() {
        FlowLayout flow = new FlowLayout(app);
        // Three 100 by 20 children in a width of 250: two fit at lefts 0 and 100, and a third
        // would end at 300, so it wraps.
        for (int i = 0; i < 3; i++) flow.addView(new View(app), new ViewGroup.MarginLayoutParams(100, 20));
        flow.measure(makeMeasureSpec(250, EXACTLY), makeMeasureSpec(0, UNSPECIFIED));
        flow.layout(0, 0, 250, flow.getMeasuredHeight());
        // Two rows of 20 give a height of 40, and the wrapped child starts at left 0, top 20.
        assertEquals(40, flow.getMeasuredHeight());
        assertEquals(100, flow.getChildAt(1).getLeft());
        assertEquals(0, flow.getChildAt(2).getLeft());
        assertEquals(20, flow.getChildAt(2).getTop());
    }
}
