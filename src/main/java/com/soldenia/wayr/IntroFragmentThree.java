/*
 * Third intro page, created with its section number; TourFragment then shows the intro_text_three
 * string on it.
 */
package com.soldenia.wayr;

/**
 * Tour page: letting people know you are heading home.
 */
public class IntroFragmentThree extends TourFragment {

    public static IntroFragmentThree newInstance(int sectionNumber) {
        return withSection(new IntroFragmentThree(), sectionNumber);
    }

    @Override
    int text() {
        return R.string.intro_text_three;
    }
}
