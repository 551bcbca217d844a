/*
 * Builds the intro tour's pages on demand for a ViewPager: four intro pages and a closing page.
 * FragmentPagerAdapter keeps the fragments it has created, so getItem runs only the first time a
 * position is needed.
 */
package com.soldenia.wayr;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Supplies the five intro pages; their order must match the images array and the dot switch in
 * IntroActivity.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
        case 0:
            // Each newInstance receives the 1-based page number.
            fragment = IntroFragmentOne.newInstance(position + 1);
            break;
        case 1:
            fragment = IntroFragmentTwo.newInstance(position + 1);
            break;
        case 2:
            fragment = IntroFragmentThree.newInstance(position + 1);
            break;
        case 3:
            fragment = IntroFragmentFour.newInstance(position + 1);
            break;
        // Page 4 is the closing page; reaching it finishes IntroActivity.
        default:
            fragment = EndFragment.newInstance(position + 1);
            break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Five pages, positions 0 to 4; position 4 reaches the default branch of getItem and gets
        // the EndFragment.
        return 5;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page has a blank title.
        return "";
    }
}
