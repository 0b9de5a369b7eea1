package com.jaldavan.cnwmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;


import com.jaldavan.cnwmobile.lib.DataCach;
import com.jaldavan.cnwmobile.lib.Dimen;
import com.jaldavan.cnwmobile.lib.LocationUtils;
import com.jaldavan.cnwmobile.lib.UIUtils;
import com.jaldavan.cnwmobile.managers.LocaleUtils;
import com.jaldavan.cnwmobile.managers.LocationManager.LocationManager;
import com.jaldavan.cnwmobile.request.RequestManager;
import com.jaldavan.cnwmobile.ui.uiFragments.task.TaskListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Base of the app's tests: each test gets a fresh backend stand-in on the port that service_url
 * names, and the app's singletons, which outlive Robolectric's application, are reset after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(18089, "stubs/backend/data.json");
    }

    @After
    public void resetApp() throws Exception {
        backend.stop();
        RequestManager requests = RequestManager.getInstance();
        if (requests != null) {
            requests.cancelAll();
            Field queue = RequestManager.class.getDeclaredField("mRequestQueue");
            queue.setAccessible(true);
            ((com.android.volley.RequestQueue) queue.get(requests)).stop();
        }
        setStatic(RequestManager.class, "mInstance", null);
        setStatic(Dimen.class, "_myInstance", null);
        setStatic(TaskListFragment.class, "ping", false);
        setStatic(LocationUtils.class, "lastKnownLocation", null);
        setStatic(UIUtils.class, "_ogmaDialog", null);
        setStatic(UIUtils.class, "_pdArray", new SparseArray<>());
        setStatic(LocaleUtils.class, "_locale", null);
        setStatic(LocationManager.class, "_dateAppSettingsDialog", null);
        setStatic(LocationManager.class, "_dateLocationSettingsDialog", null);
        setStatic(LocationManager.class, "_lstLateCall", null);
        setStatic(LocationManager.class, "_locListener", null);
        Field cache = DataCach.class.getDeclaredField("_cach");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Starts the launcher activity that the manifest names, as the device's launcher does. */
    public static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        return (Activity) Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
    }

    /** Fills the sign-in form and taps Sign in; returns the sign-in activity. */
    public static Activity signIn(String login, String password) throws Exception {
        Activity activity = launch();
        ((EditText) activity.findViewById(R.id.etLogin)).setText(login);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnSignIn).performClick();
        return activity;
    }

    /** Signs in and returns the activity that sign-in opens, created and resumed. */
    public static Activity signInTo(String login, String password) throws Exception {
        Activity signIn = signIn(login, password);
        waitUntil(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        return startNext(signIn);
    }

    /** Creates and resumes the activity that the given one started last. */
    public static Activity startNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<?> type = Class.forName(next.getComponent().getClassName());
        return (Activity) Robolectric.buildActivity(type.asSubclass(Activity.class), next).setup().get();
    }

    /** The app's request queue: stopped, it holds requests back until it is started again. */
    public static com.android.volley.RequestQueue requests() throws Exception {
        Field queue = RequestManager.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        return (com.android.volley.RequestQueue) queue.get(RequestManager.getInstance());
    }

    /**
     * Stops the backend stand-in and holds its port with a server that takes requests and never
     * answers: closing it fails them, once the test has left the screen that sent them.
     */
    public java.net.ServerSocket silentBackend() throws Exception {
        backend.stop();
        return new java.net.ServerSocket(18089);
    }

    /** Whether a loader of the app's is showing. */
    public static boolean loading() {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (dialog instanceof android.app.ProgressDialog && dialog.isShowing())
                return true;
        return false;
    }

    /** Posts to the backend stand-in as another device would; returns the answer's body. */
    public static String post(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:18089/api/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, connection.getResponseCode());
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Asks the backend stand-in as another device would; returns the HTTP status. */
    public static int get(String path) throws Exception {
        return ((HttpURLConnection) new URL("http://127.0.0.1:18089/api/" + path).openConnection()).getResponseCode();
    }

    /**
     * Drags the list down from its top and lets go, as a pull-to-refresh. Robolectric draws no
     * frames, so the end of the spinner's animation, which hands on to the list's listener, is
     * given here.
     */
    public static void pull(SwipeRefreshLayout swipe) throws Exception {
        long down = android.os.SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 100, 0));
        for (int y = 120; y <= 500; y += 20)
            swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, x, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + 520, MotionEvent.ACTION_UP, x, 500, 0));
        assertTrue(swipe.isRefreshing());
        Field spinner = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        spinner.setAccessible(true);
        ((Animation.AnimationListener) spinner.get(swipe)).onAnimationEnd(null);
    }

    /** Runs the main looper, where Volley and AsyncTask deliver, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
