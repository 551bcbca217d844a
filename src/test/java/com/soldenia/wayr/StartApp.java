/*
 * Launches the activity the package manager names as the app's launcher, keeps launching whatever
 * each finishing activity starts until one stays open, then prints that screen's class, title and
 * the text of its visible views.
 */
package com.soldenia.wayr;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start: launches the manifest's launcher activity, follows where it routes and prints
 * the screen that shows. Run it with the README's start command.
 */
public class StartApp extends WayrTestCase {

    @Test
    public void start() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = launch(launcher);
        // An activity that called finish() during setup only routed on; awaitNextActivity idles
        // until it has started another, so the loop ends on the first activity that stays.
        while (activity.isFinishing()) {
            activity = launch(awaitNextActivity(activity));
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // Hidden or gone views are skipped with all their children; the indent is passed down
        // unchanged, so the printout is a flat list.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText()
                    + (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
