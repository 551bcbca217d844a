/*
 * Supplies the About tour's logo page: a TourFragment whose only text is the about_text_logo
 * string resource.
 */
package com.soldenia.wayr;

/**
 * About page: the app's name and what it is for.
 */
public class AboutLogoFragment extends TourFragment {

    public static AboutLogoFragment newInstance(int sectionNumber) {
        return withSection(new AboutLogoFragment(), sectionNumber);
    }

    @Override
    int text() {
        return R.string.about_text_logo;
    }
}
