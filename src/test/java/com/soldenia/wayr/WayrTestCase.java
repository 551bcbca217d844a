/*
 * Base for the Robolectric tests: before each test it clears static state and points an in-memory
 * backend at the app's backend URL, and after each it resets Parse. Helpers idle the main looper
 * until a condition holds, follow the intents an activity starts, launch activities from intents
 * and call the backend directly as the app does, down to creating a verified, named user.
 */
package com.soldenia.wayr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.parse.ParseTestReset;
import com.soldenia.wayr.model.WayrNetworkClient;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.WayrBackend;

/**
 * Starts the backend replacement at the app's backend address and clears the app's static state
 * between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WayrTestCase {

    protected WayrApplication app;
    protected WayrBackend backend;

    @Before
    public void startBackend() throws Exception {
        app = WayrApplication.getInstance();
        setStatic(WayrNetworkClient.class, "mInstance", null);
        // These counters are static, so without this reset they would keep counting across tests
        // in the same JVM.
        for (String counter : new String[]{"resumed", "paused", "started", "stopped"}) {
            setStatic(MyLifecycleHandler.class, counter, 0);
        }
        // listenAt starts one server per address and hands back that same one later, so users,
        // codes and friends persist from test to test within one JVM.
        backend = WayrBackend.listenAt(app.getString(R.string.backend_url));
    }

    @After
    public void resetParse() throws Exception {
        ParseTestReset.reset();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, as the app's network answers arrive. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The 10-second deadline is checked only between polls; each poll idles the main looper
        // and sleeps 10 ms so background threads can post their answers.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits for the activity to start another one, and answers that intent. */
    protected static Intent awaitNextActivity(final Activity activity) throws Exception {
        // A one-element array lets the anonymous Callable pass the intent out, as it can capture
        // only final locals.
        final Intent[] next = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so each started intent is
                // answered once.
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Builds and shows the activity that an intent names. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Calls the backend as the app does, as the user with that id, and answers its JSON. */
    protected JSONObject call(String method, String path, String userId, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(app.getString(R.string.backend_url) + path).openConnection();
        connection.setRequestMethod(method);
        // The backend maps this header to a user; createUser sends an empty one only for its first
        // call, the one route that needs none.
        connection.setRequestProperty("X_UPSI_SESSION_USER_ID", userId);
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
        }
        // The \A delimiter makes Scanner read the whole stream as one token; for a 4xx or 5xx
        // status getInputStream throws instead, so backend errors surface as exceptions.
        return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** A verified user with a name on the backend; answers its id. */
    protected String createUser(String phone, String fullName) throws Exception {
        String id = call("POST", "/api/model/User", "", new JSONObject().put("phoneNumber", phone).put("phoneCountry", "+49")).getString("_id");
        // The code is looked up by the number in international form: "0151 234" keeps its digits
        // 0151234, loses its leading 0 and becomes +49151234.
        call("POST", "/api/action/validatePhone", id, new JSONObject().put("id", id).put("verifyPhoneCode", loggedCode("+49" + phone.replaceAll("\\D", "").replaceFirst("^0", ""))));
        call("PUT", "/api/model/User/" + id, id, new JSONObject().put("fullName", fullName));
        return id;
    }

    /** The verification code that the backend logged for a number in international form. */
    protected String loggedCode(String fullPhone) {
        // Pattern.quote keeps the + literal; each login logs a new code and only the latest one is
        // valid, so the last match wins, and null comes back if none was logged.
        Matcher matcher = Pattern.compile("verification code for " + Pattern.quote(fullPhone) + ": (\\d{4})").matcher(backend.log);
        String code = null;
        while (matcher.find()) {
            code = matcher.group(1);
        }
        return code;
    }
}
