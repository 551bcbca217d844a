/*
 * Supplies the fragment for each of the seven about pages by position, handing each fragment its
 * one-based page number (position + 1).
 */
package com.soldenia.wayr;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class AboutSectionsPagerAdapter extends FragmentPagerAdapter {

    public AboutSectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
        case 0:
            // Positions 4 and 0 reuse intro fragments in a different order than their names
            // suggest. Keep this order in step with the images array in AboutActivity.
            fragment = AboutLogoFragment.newInstance(position + 1);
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
        case 4:
            fragment = IntroFragmentOne.newInstance(position + 1);
            break;
        case 5:
            fragment = AboutTextFragment.newInstance(position + 1);
            break;
        case 6:
            fragment = EndFragment.newInstance(position + 1);
            break;
        default:
            // Out-of-range positions fall back to the logo page, so getItem never returns null.
            fragment = AboutLogoFragment.newInstance(position + 1);
            break;
        }
        return fragment;
    }
    
    @Override
    public int getCount() {
        // AboutActivity closes itself when page index 6 is selected, so changing this count shifts
        // which page ends the screen.
        return 7;
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        // Every title is empty, so pager title strips show nothing.
        return "";
    }
}
