/*
 * Callback through which the locations list reports the _id of a row whose delete button was
 * tapped.
 */
package com.soldenia.wayr;

interface WayrLocationsAdapterListener {

	void deleteTappedForId(long _id);
	
}
