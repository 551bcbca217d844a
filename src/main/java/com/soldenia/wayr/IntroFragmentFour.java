package com.soldenia.wayr;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Tour page: staying in touch while traveling; the background image comes from the activity.
 */
public class IntroFragmentFour extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    public static IntroFragmentFour newInstance(int sectionNumber) {
        IntroFragmentFour fragment = new IntroFragmentFour();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_intro, container, false);
        ((TextView) rootView.findViewById(R.id.section_text)).setText(R.string.intro_text_four);
        return rootView;
    }
}
