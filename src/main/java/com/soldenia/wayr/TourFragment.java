/*
 * Base for all tour pages: a subclass gives only a string resource through text(), and
 * onCreateView inflates the shared text layout and fills it in. withSection stores the page number
 * in the arguments, so the number survives when the fragment is re-created.
 */
package com.soldenia.wayr;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A page of the intro and About tours: its own short text over the activity's background images.
 */
public abstract class TourFragment extends Fragment {

    /**
     * Generic, so each subclass's newInstance gets its own type back without a cast.
     */
    static <T extends TourFragment> T withSection(T fragment, int sectionNumber) {
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The page's text, or 0 for none.
     */
    abstract int text();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView page = (TextView) inflater.inflate(R.layout.fragment_intro, container, false);
        // With 0 no string is set, and the text the layout was inflated with stays on screen.
        if (text() != 0) {
            page.setText(text());
        }
        return page;
    }
}
