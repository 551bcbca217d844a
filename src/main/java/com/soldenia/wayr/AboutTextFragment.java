/*
 * About tour page whose only behaviour is handing TourFragment the about_text_info string to show
 * over the background.
 */
package com.soldenia.wayr;

/**
 * About page: a short note about the app and its makers.
 */
public class AboutTextFragment extends TourFragment {

    public static AboutTextFragment newInstance(int sectionNumber) {
        return withSection(new AboutTextFragment(), sectionNumber);
    }

    @Override
    int text() {
        return R.string.about_text_info;
    }
}
