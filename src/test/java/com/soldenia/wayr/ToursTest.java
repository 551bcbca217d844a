/*
 * Drives the intro, terms and about screens through Robolectric: the login screen opens the intro
 * on creation, a shared tour helper pages through a pager checking its dot indicators, and one
 * test takes the country from the SIM and then replaces it through the picker dialog.
 */
package com.soldenia.wayr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldenia.wayrCountry.CountryPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ToursTest extends WayrTestCase {

    private static LoginActivity login() {
        // setup() runs the activity through creation, start and resume, so whatever it starts on
        // creation is already queued as a started intent.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Swipes page by page checking the active dot, then the last page and the button each close it. */
    private static void tour(Intent intent, int pagerId, int buttonId, int... dots) throws Exception {
        Activity activity = launch(intent);
        ViewPager pager = (ViewPager) activity.findViewById(pagerId);
        for (int page = 0; page < dots.length; page++) {
            pager.setCurrentItem(page);
            for (int dot = 0; dot < dots.length; dot++) {
                // On page p only dot p may show icon_circle_active; the shadow reports which
                // drawable resource the image was loaded from, so with four dots page 2 expects
                // false, false, true, false.
                ImageView view = (ImageView) activity.findViewById(dots[dot]);
                assertEquals("page " + page + " dot " + dot, dot == page,
                        shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.icon_circle_active);
            }
            assertFalse(activity.isFinishing());
        }
        // The pager holds one page past the dots and reaching it must finish the activity, so a
        // tour with four dots has a fifth, closing page at index 4.
        pager.setCurrentItem(dots.length);
        assertTrue(activity.isFinishing());
        // A fresh copy is launched because the first is already finishing; the button must close
        // it from page 0.
        activity = launch(intent);
        activity.findViewById(buttonId).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginOpensIntroWhoseFifthPageOrStartButtonClosesIt() throws Exception {
        LoginActivity login = login();
        Intent intro = shadowOf(login).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        assertFalse(login.isFinishing());
        tour(intro, R.id.pager, R.id.startButton, R.id.step_one, R.id.step_two, R.id.step_three, R.id.step_four);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void simCountryFillsLoginAndPickerChoiceReplacesIt() throws Exception {
        // The SIM country is set before the activity is built, so login reads "de" during creation
        // and must show Germany with +49.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("de");
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        assertEquals("Germany", text(login, R.id.countryNameView));
        assertEquals("+49", text(login, R.id.login_countryCodeET));

        login.findViewById(R.id.showCountryPicker).performClick();
        // Idling lets the picker's fragment transaction commit, so it can be found by its tag and
        // its dialog is showing.
        shadowOf(Looper.getMainLooper()).idle();
        CountryPicker picker = (CountryPicker) login.getFragmentManager().findFragmentByTag("COUNTRY_PICKER");
        Dialog dialog = picker.getDialog();
        assertTrue(dialog.isShowing());
        ListView list = (ListView) dialog.findViewById(R.id.country_picker_listview);
        shadowOf(list).performItemClick(((ArrayAdapter) list.getAdapter()).getPosition("France"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("France", text(login, R.id.countryNameView));
        assertEquals("+33", text(login, R.id.login_countryCodeET));
        assertFalse(dialog.isShowing());
        // A stop and restart round trip, as on coming back from another screen, must not show the
        // picker again.
        controller.pause().stop().restart().start().resume(); // e.g. back from the terms
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void termsButtonShowsTheTerms() throws Exception {
        LoginActivity login = login();
        // Drops the intro intent, so the next started intent is the one the terms button sends.
        shadowOf(login).getNextStartedActivity(); // the intro
        login.findViewById(R.id.login_tosButton).performClick();
        Activity tos = launch(shadowOf(login).getNextStartedActivity());
        assertTrue(tos instanceof TosActivity);
        assertEquals(app.getString(R.string.tos_text), text(tos, R.id.tos_textView));
    }

    @Test
    public void aboutSevenPagesMoveSixDotsAndLastPageOrButtonClosesIt() throws Exception {
        // Six dots for seven pages: tour sets page 6 as the closing page.
        tour(new Intent(app, AboutActivity.class), R.id.about_pager, R.id.gotit_button, R.id.about_step_one,
                R.id.about_step_two, R.id.about_step_three, R.id.about_step_four, R.id.about_step_five, R.id.about_step_six);
    }
}
