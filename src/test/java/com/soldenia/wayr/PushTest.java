/*
 * Simulates Parse pushes by broadcasting the RECEIVE or OPEN action with a JSON payload for a
 * friend named Sam, then checks the result. When MainActivity is showing there is a sound and a
 * list row; with no screen there is a system notification and no stored row; opening the push
 * updates the friend and starts DispatchActivity. sam() reads Sam's rows by phone as "name address
 * lat,lon unread;" entries, so an empty string means no row.
 */
package com.soldenia.wayr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;

import com.soldenia.wayr.contentprovider.FriendsContentProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A friend's position arrives as Parse delivers a push.
 */
public class PushTest extends WayrTestCase {

    private void push(String action) {
        // The geo value "52.52,13.40" ends up as separate latitude and longitude columns.
        String data = "{\"alert\":\"Sam @ Home\",\"user_id\":\"u99\",\"user_fullName\":\"Sam\",\"user_phone\":\"+4917099\","
                + "\"geo\":\"52.52,13.40\",\"create_time\":\"2026-12-14 10:00:00\"}";
        // setPackage limits the broadcast to the app's own receivers.
        app.sendBroadcast(new Intent("com.parse.push.intent." + action).setPackage(app.getPackageName()).putExtra("com.parse.Data", data));
        // Idling runs the receivers before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sam's rows as name, address, position and unread count. */
    private String sam() {
        Cursor c = app.getContentResolver().query(FriendsContentProvider.CONTENT_URI,
                new String[]{"friendusername", "friendaddress", "friendgeolat", "friendgeolon", "friendtotalunread"},
                "frienduserphone = ?", new String[]{"+4917099"}, null);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            rows.append(c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + "," + c.getString(3) + " " + c.getString(4) + ";");
        }
        c.close();
        return rows.toString();
    }

    @Test
    public void pushInForegroundPlaysSoundAndListsPosition() throws Exception {
        // ShadowMediaPlayer plays only data sources it has media info for, so this gives the raw
        // sound a length of 250 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.son),
                new ShadowMediaPlayer.MediaInfo(250, 0));
        final MediaPlayer[] sound = new MediaPlayer[1];
        // Captures the player the app creates so the test can check that it is playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sound[0] = player);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        push("RECEIVE");
        assertTrue(sound[0].isPlaying());
        // A single push leaves one unread.
        assertEquals("Sam @ Home 52.52,13.40 1;", sam());
        ListView list = (ListView) main.findViewById(R.id.main_listView);
        idleUntil(() -> list.getAdapter().getCount() == 1);
        // In the foreground no notification is posted.
        assertEquals(0, notifications());
    }

    private int notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
    }

    @Test
    public void pushWithNoScreenShowingPostsParsesNotification() {
        push("RECEIVE");
        assertEquals(1, notifications());
        // With no screen showing, the friend is not stored.
        assertEquals("", sam());
    }

    @Test
    public void openedPushUpdatesTheFriendAndStartsDispatch() {
        // Sam exists locally with 0 unread, and opening the push fills in his address and position
        // and raises the count to 1.
        ContentValues values = new ContentValues();
        values.put("friendusername", "Sam");
        values.put("frienduserphone", "+4917099");
        values.put("friendtotalunread", "0");
        app.getContentResolver().insert(FriendsContentProvider.CONTENT_URI, values);

        push("OPEN");
        assertEquals("Sam @ Home 52.52,13.40 1;", sam());
        assertEquals(DispatchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
