/*
 * Walks the sign-in flow screen by screen: each step waits for the next started activity, checks
 * its class and launches it. DispatchActivity sends the user to login, verification, profile,
 * invite or main. The tests use loggedCode to get the code the backend produced. The back-press
 * test checks that verification hands over to Dispatch in a cleared new task with the session
 * preferences emptied.
 */
package com.soldenia.wayr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.soldenia.wayr.model.WayrNetworkClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Routing, log in, verify and profile against the backend replacement.
 */
public class SessionTest extends WayrTestCase {

    private <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        Intent intent = awaitNextActivity(from);
        // The test fails if a different activity was started.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return launch(intent);
    }

    /** From Dispatch through the login screen: enters the number and taps log in. */
    private VerifyActivity logIn(String phone) throws Exception {
        LoginActivity login = next(Robolectric.buildActivity(DispatchActivity.class).setup().get(), LoginActivity.class);
        // The login screen also starts IntroActivity.
        assertEquals(IntroActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        ((EditText) login.findViewById(R.id.login_countryCodeET)).setText("+49");
        shadowOf(login).clickMenuItem(R.id.login);
        // A country code with no phone number is refused with a toast.
        assertEquals("Please enter your country code and phone number", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.login_phoneNumberET)).setText(phone);
        shadowOf(login).clickMenuItem(R.id.login);
        // After login, Dispatch routes to verification.
        return next(next(login, DispatchActivity.class), VerifyActivity.class);
    }

    /** Verify leaves for Dispatch as the only activity of a fresh task. */
    private DispatchActivity dispatchInFreshTask(VerifyActivity verify) throws Exception {
        Intent intent = awaitNextActivity(verify);
        int fresh = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking ignores other flags, so both of these must be set.
        assertEquals(fresh, intent.getFlags() & fresh);
        return launch(intent);
    }

    private void enterCode(VerifyActivity verify, String code) {
        ((EditText) verify.findViewById(R.id.verify_codeET)).setText(code);
        shadowOf(verify).clickMenuItem(R.id.action_next);
    }

    @Test
    public void newUserLogsInVerifiesAndNamesThemself() throws Exception {
        VerifyActivity verify = logIn("0170 1000001");
        assertEquals("0170 1000001", ((TextView) verify.findViewById(R.id.verify_phoneNumberTV)).getText().toString());
        enterCode(verify, "123");
        // A three-digit code is refused before any backend check.
        assertEquals("Please enter your 4 digit verification code", ShadowToast.getTextOfLatestToast());
        String code = loggedCode("+491701000001");
        // Chooses a wrong code that is certain to differ from the logged one.
        enterCode(verify, code.equals("0000") ? "1111" : "0000");
        // The answer for a wrong code comes later, so the test waits for the toast.
        idleUntil(() -> ShadowToast.getTextOfLatestToast().equals("The verification code is not correct"));
        enterCode(verify, code);
        // A new user without a name is routed to the profile screen.
        EditProfileActivity profile = next(next(verify, DispatchActivity.class), EditProfileActivity.class);

        EditText name = (EditText) profile.findViewById(R.id.editProfile_fullNameET);
        name.setText("Al");
        shadowOf(profile).clickMenuItem(R.id.action_save);
        // "Al" is refused as a full name, while "Alice Example" is accepted.
        assertEquals("Please enter your full name", ShadowToast.getTextOfLatestToast());
        name.setText("Alice Example");
        shadowOf(profile).clickMenuItem(R.id.action_save);
        // After saving, a new user goes on to the invite screen and the name is stored on the
        // backend.
        next(next(profile, DispatchActivity.class), InviteFriendsActivity.class);
        assertEquals("Alice Example", backend.userWithPhone("+491701000001").getString("fullName"));
    }

    @Test
    public void backOnVerifyLogsOutAndReturnsToLogin() throws Exception {
        VerifyActivity verify = logIn("0170 1000002");
        verify.onBackPressed();
        dispatchInFreshTask(verify);
        assertTrue(WayrNetworkClient.getInstance().sharedpreferences.getAll().isEmpty());
        // Dispatch, with no session, sends the user to the login screen again.
        next(Robolectric.buildActivity(DispatchActivity.class).setup().get(), LoginActivity.class);
    }

    @Test
    public void userWithNameGoesFromVerificationToMain() throws Exception {
        // Because the backend already has a name for this user, verification leads through a fresh
        // Dispatch straight to MainActivity.
        createUser("0170 1000003", "Bob Example");
        VerifyActivity verify = logIn("0170 1000003");
        enterCode(verify, loggedCode("+491701000003"));
        next(dispatchInFreshTask(verify), MainActivity.class);
    }
}
