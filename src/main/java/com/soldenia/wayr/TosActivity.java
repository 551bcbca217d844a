/*
 * Opens the terms of use screen: it inflates the layout and sets the window title from a string
 * resource.
 */
package com.soldenia.wayr;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the terms of use; the text itself is set in the layout from the tos_text string.
 */
public class TosActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tos);
        setTitle(R.string.title_activity_tos);
    }
}
