/*
 * Callbacks reporting a show-map, mute, block or delete tap for one friend id.
 */
package com.soldenia.wayr;

interface WayrAdapterListener {

    void showMapTappedForId(long mFriendPhoneId);

    void muteTappedForId(long mFriendPhoneId);

    void blockTappedForId(long mFriendPhoneId);

    void deleteTappedForId(long mFriendPhoneId);

}
