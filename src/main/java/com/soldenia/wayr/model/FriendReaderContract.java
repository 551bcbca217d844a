/*
 * Defines the names of the SQLite table that holds friend records and of its columns, along with
 * the key strings for the matching API fields. MySQLiteHelper concatenates the TABLE_NAME and
 * COLUMN_NAME constants into its CREATE TABLE and DROP TABLE statements, so renaming one changes
 * the schema.
 */
package com.soldenia.wayr.model;

import android.provider.BaseColumns;

public final class FriendReaderContract {

	public FriendReaderContract() {
	}

	/* Inner class that defines the table contents */
	public static abstract class FriendEntry implements BaseColumns {
		/**
		 * Used by the helper in both the create statement and the upgrade drop.
		 */
		public static final String TABLE_NAME = "friend";
		public static final String COLUMN_NAME_FRIEND_USER_ID = "frienduserid";
		public static final String COLUMN_NAME_FRIEND_USER_NAME = "friendusername";
		public static final String COLUMN_NAME_FRIEND_USER_PHONE = "frienduserphone";
		public static final String COLUMN_NAME_FRIEND_RECORD_ID = "friendrecordid";
		public static final String COLUMN_NAME_FRIEND_LAST_ACTIVITY_TIME = "friendlastactivitytime";
		public static final String COLUMN_NAME_FRIEND_LAST_POST_TIME = "friendlastposttime";
		public static final String COLUMN_NAME_FRIEND_BLOCKED = "friendblocked";
		public static final String COLUMN_NAME_FRIEND_MUTED = "friendmuted";
		public static final String COLUMN_NAME_FRIEND_SEND_STATUS = "friendsendstatus";
		public static final String COLUMN_NAME_FRIEND_TOTAL_UNREAD = "friendtotalunread";
		public static final String COLUMN_NAME_FRIEND_GEO_LAT = "friendgeolat";
		public static final String COLUMN_NAME_FRIEND_GEO_LON = "friendgeolon";
		public static final String COLUMN_NAME_FRIEND_IMAGE = "friendimage";
		public static final String COLUMN_NAME_FRIEND_THUMB = "friendthumb";
		public static final String COLUMN_NAME_FRIEND_ADDRESS = "friendaddress";
		/**
		 * Last column in the helper's create statement, so it is appended there without a trailing
		 * comma.
		 */
		public static final String COLUMN_NAME_FRIEND_SYNC_STATUS = "friendsyncstatus";
		
		// api fields
		public static final String API_FIELD_LOCALID = "local_id";
		/**
		 * Same text as the BaseColumns _ID column name.
		 */
		public static final String API_FIELD_ID = "_id";
		public static final String API_FIELD_FRIEND_USER_ID = "friend_user_id";
		public static final String API_FIELD_FRIEND_USER_NAME = "friend_user_name";
		public static final String API_FIELD_FRIEND_USER_PHONE = "friend_user_phone";

		/**
		 * These keys differ in spelling from the column names, for example geoLat against
		 * friendgeolat, so each value must be mapped by hand.
		 */
		public static final String API_FIELD_LAST_ACTIVITY_TIME = "lastActivity_time";
		public static final String API_FIELD_LAST_POST_TIME = "lastPost_time";
		public static final String API_FIELD_BLOCKED = "blocked";
		public static final String API_FIELD_MUTED = "muted";
		public static final String API_FIELD_TOTAL_UNREAD = "totalUnread";

		public static final String API_FIELD_GEOLAT = "geoLat";
		public static final String API_FIELD_GEOLONG = "geoLong";
		public static final String API_FIELD_IMAGE = "avatar_image_url";
		public static final String API_FIELD_THUMB = "avatar_thumb_url";
		/**
		 * The address column pairs with the geoName key.
		 */
		public static final String API_FIELD_ADDRESS = "geoName";
		

	}
}
