/*
 * First intro page, created with its section number; TourFragment shows the intro_text_one string
 * on it.
 */
package com.soldenia.wayr;

/**
 * Tour page: share where you are from anywhere.
 */
public class IntroFragmentOne extends TourFragment {

    public static IntroFragmentOne newInstance(int sectionNumber) {
        return withSection(new IntroFragmentOne(), sectionNumber);
    }

    @Override
    int text() {
        return R.string.intro_text_one;
    }
}
