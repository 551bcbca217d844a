package com.soldenia.wayr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.parse.ParseTestReset;
import com.soldenia.wayr.model.WayrNetworkClient;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
        for (String counter : new String[]{"resumed", "paused", "started", "stopped"}) {
            setStatic(MyLifecycleHandler.class, counter, 0);
        }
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
        final Intent[] next = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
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

    /** The verification code that the backend logged for a number in international form. */
    protected String loggedCode(String fullPhone) {
        Matcher matcher = Pattern.compile("verification code for " + Pattern.quote(fullPhone) + ": (\\d{4})").matcher(backend.log);
        String code = null;
        while (matcher.find()) {
            code = matcher.group(1);
        }
        return code;
    }
}
