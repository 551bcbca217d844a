/*
 * Last page of both tours; text() returns 0, so TourFragment leaves the inflated text view as it
 * is.
 */
package com.soldenia.wayr;

/**
 * Plain closing page of both tours; the activity finishes as soon as it is selected.
 */
public class EndFragment extends TourFragment {

    public static EndFragment newInstance(int sectionNumber) {
        return withSection(new EndFragment(), sectionNumber);
    }

    @Override
    int text() {
        return 0;
    }
}
