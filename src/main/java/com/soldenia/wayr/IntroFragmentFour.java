/*
 * Fourth intro page, created with its section number; TourFragment shows the intro_text_four
 * string on it.
 */
package com.soldenia.wayr;

/**
 * Tour page: staying in touch while traveling.
 */
public class IntroFragmentFour extends TourFragment {

    public static IntroFragmentFour newInstance(int sectionNumber) {
        return withSection(new IntroFragmentFour(), sectionNumber);
    }

    @Override
    int text() {
        return R.string.intro_text_four;
    }
}
