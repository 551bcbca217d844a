package com.soldenia.wayr;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Plain closing page of both tours; the activity finishes as soon as it is selected.
 */
public class EndFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    public static EndFragment newInstance(int sectionNumber) {
        EndFragment fragment = new EndFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro, container, false);
    }
}
