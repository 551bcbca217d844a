/*
 * Second intro page, created with its section number; TourFragment shows the intro_text_two string
 * on it.
 */
package com.soldenia.wayr;

/**
 * Tour page: meeting up with friends.
 */
public class IntroFragmentTwo extends TourFragment {

    public static IntroFragmentTwo newInstance(int sectionNumber) {
        return withSection(new IntroFragmentTwo(), sectionNumber);
    }

    @Override
    int text() {
        return R.string.intro_text_two;
    }
}
