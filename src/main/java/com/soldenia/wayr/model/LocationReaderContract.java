/*
 * Names the location table and its columns, plus the key strings for the matching API fields.
 * MySQLiteHelper builds the location table from these constants.
 */
package com.soldenia.wayr.model;

import android.provider.BaseColumns;

public final class LocationReaderContract {
	
	
	public LocationReaderContract() {
	}

	/* Inner class that defines the table contents */
	public static abstract class LocationEntry implements BaseColumns {

		/**
		 * Used by the helper for both creating and dropping the table.
		 */
		public static final String TABLE_NAME = "location";
		public static final String COLUMN_NAME_LOCATION_ID = "locationid";
		public static final String COLUMN_NAME_LOCATION_NAME = "locationname";
		public static final String COLUMN_NAME_LOCATION_TYPE = "location_type";
		public static final String COLUMN_NAME_LOCATION_GEO_LAT = "locationgeolat";
		public static final String COLUMN_NAME_LOCATION_GEO_LON = "locationgeolon";
		public static final String COLUMN_NAME_LOCATION_SYNC_STATUS = "locationsyncstatus";
		
		// api fields
		public static final String API_FIELD_LOCATION_LOCALID = "local_id";
		public static final String API_FIELD_LOCATION_ID = "_id";
		public static final String API_FIELD_LOCATION_NAME = "name";
		public static final String API_FIELD_LOCATION_TYPE = "type";
		public static final String API_FIELD_LOCATION_GEO_LAT = "geoLat";
		public static final String API_FIELD_LOCATION_GEO_LONG = "geoLong";
		/**
		 * Unlike the friend contract, this class also names an API key for sync status.
		 */
		public static final String API_FIELD_LOCATION_SYNC_STATUS = "syncstatus";
	}

}
