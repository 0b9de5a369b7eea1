/*
 * Exercises the location scan and airbill confirmation screens and the periodic location ping,
 * checking both the screens and the backend's Scans and Users JSON. device() runs before each test
 * to grant location and camera and turn GPS on; each test then calls drawer(), which signs in,
 * opens a drawer screen and keeps its ActivityController in nav. scan() and scanInto() share state
 * across calls: scan(true, ...) takes the pending request and builds the scanner controller, and a
 * later scan(false, ...) reuses both, so it must follow a scan(true) whose scanner stayed open.
 * fix() feeds GPS fixes, which come back in the backend as "latitude,longitude" strings.
 */
package com.jaldavan.cnwmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.daimajia.swipe.SwipeLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jaldavan.cnwmobile.lib.widget.OgmaDialog;
import com.jaldavan.cnwmobile.ui.DetailScanActivity;
import com.jaldavan.cnwmobile.ui.NavigationActivity;
import com.jaldavan.cnwmobile.ui.uiFragments.confirmation.ConfirmationFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.location.LocationFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.task.TaskListFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Location scan, airbill confirmation and the location ping (issue 12). */
public class LocationTest extends AppTest {
    /**
     * Location manager set in device(); fix() feeds it positions and tests toggle whether location
     * is enabled.
     */
    private LocationManager gps;
    /**
     * Set by drawer(); scan() takes the scanner request from it and delivers the scanner's result
     * back to it.
     */
    private ActivityController<NavigationActivity> nav;
    /**
     * Built when scan() opens a scanner and reused by later scan(false, ...) calls until that
     * scanner finishes.
     */
    private ActivityController<DetailScanActivity> scanner;
    /**
     * The request that opened the current scanner; its intent is passed back with the result so it
     * matches the request.
     */
    private ShadowActivity.IntentForResult request;
    /**
     * Hint of the scanner's number field at the last scan, which scanInto compares with the field
     * it expected to be asked for.
     */
    private CharSequence asked;

    /** A device with GPS on, whose user has allowed location and camera. */
    @Before
    public void device() {
        Context app = RuntimeEnvironment.getApplication();
        // Granted on the application shadow; a test that denies the camera afterwards overrides
        // this for itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS starts enabled for every test; the late-location test turns it off again before
        // opening a screen.
        shadowOf(gps).setLocationEnabled(true);
    }

    @Test
    public void locationScanFromTheDrawer() throws Exception {
        // The fix is given before the screen opens; its coordinates come back in the scan's
        // LocationData as 40.7128,-74.006.
        fix(40.7128, -74.006);
        NavigationActivity activity = drawer(R.id.nav_location, R.string.nav_title_location, LocationFragment.class);
        View root = activity.findViewById(R.id.fragment_container);
        scanInto(root, R.id.tilAirbillWrapper, R.string.location_airbill_hint, "17650000101");
        scanInto(root, R.id.tilLocationWrapper, R.string.location_hint, "5012");
        assertEquals("17650000101", text(root, R.id.tilAirbillWrapper).getText().toString());
        root.findViewById(R.id.btnDone).performClick();
        waitUntil(() -> "Updated.".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject scan = scans().get(0).getAsJsonObject();
        assertEquals("17650000101", scan.get("AirbillNumber").getAsString());
        assertEquals("5012", scan.get("LocationIdentifier").getAsString());
        assertEquals("40.7128,-74.006", scan.get("LocationData").getAsString());
        // A successful save leaves the airbill field empty again.
        assertEquals("", text(root, R.id.tilAirbillWrapper).getText().toString());

        // Typed directly, without the scanner, with an airbill the backend does not know.
        text(root, R.id.tilAirbillWrapper).setText("99999");
        text(root, R.id.tilLocationWrapper).setText("7");
        root.findViewById(R.id.btnDone).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof OgmaDialog);
        assertEquals("Airbill 99999 was not found.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());
        // Still one scan: the failed lookup stored nothing.
        assertEquals(1, scans().size());
    }

    @Test
    public void airbillConfirmationFromTheDrawer() throws Exception {
        fix(40.6413, -73.7781);
        NavigationActivity activity = drawer(R.id.nav_confirmation, R.string.nav_title_confirmation, ConfirmationFragment.class);
        View root = activity.findViewById(R.id.fragment_container);
        // Kept so a later check can show that a blank submit opens no new dialog.
        Dialog loader = ShadowDialog.getLatestDialog();
        root.findViewById(R.id.btnDone).performClick();
        // An empty airbill only sets the msg_blank error on its wrapper.
        assertEquals(activity.getString(R.string.msg_blank), ((TextInputLayout) root.findViewById(R.id.tilAirbillWrapper)).getError());
        assertSame(loader, ShadowDialog.getLatestDialog());

        text(root, R.id.tilAirbillWrapper).setText("00612345675");
        // Tapping the house field opens the scanner whose request the next scan(true) picks up.
        text(root, R.id.tilHouseWrapper).performClick();
        // btnNext keeps the scanner open, so the second number is typed on the same screen with
        // open false; btnDone then closes it and the field shows the count, 2.
        scan(true, R.id.btnNext, "17650000110");
        scan(false, R.id.btnDone, "17650000108");
        assertEquals("2", text(root, R.id.tilHouseWrapper).getText().toString());
        ListView list = root.findViewById(R.id.lvConfirmation);
        waitUntil(() -> list.getChildCount() > 1);
        // Child 1 is the second row; swiping it left reveals its delete button, which brings the
        // count from 2 to 1.
        SwipeLayout row = list.getChildAt(1).findViewById(R.id.swipe);
        swipeLeft(row);
        waitUntil(() -> row.getOpenStatus() == SwipeLayout.Status.Open);
        row.findViewById(R.id.delete).performClick();
        assertEquals("1", text(root, R.id.tilHouseWrapper).getText().toString());

        root.findViewById(R.id.btnDone).performClick();
        waitUntil(() -> "Updated.".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject scan = scans().get(0).getAsJsonObject();
        assertEquals("00612345675", scan.get("MasterAirbillNumber").getAsString());
        // Only 17650000108 remains, so the deleted second row held the first number scanned.
        assertEquals("17650000108", scan.get("HouseAirbillNumberList").getAsString());
        assertEquals("40.6413,-73.7781", scan.get("LocationData").getAsString());
    }

    @Test
    public void houseNumbersTypedWithTheCameraRefused() throws Exception {
        // With the camera refused, the house field still opens the scanner screen, where the
        // number is typed.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        NavigationActivity activity = drawer(R.id.nav_confirmation, R.string.nav_title_confirmation, ConfirmationFragment.class);
        text(activity.findViewById(R.id.fragment_container), R.id.tilHouseWrapper).performClick();
        // getNextStartedActivityForResult takes the queued request and the scanner is built from
        // its intent by hand.
        DetailScanActivity screen = Robolectric.buildActivity(DetailScanActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        ((TextInputLayout) screen.findViewById(R.id.tilScanningNumberWrapper)).getEditText().setText("17650000110");
        screen.findViewById(R.id.btnNext).performClick();
        screen.findViewById(R.id.btnDone).performClick();
        // Next adds the typed number and Done returns the list under SCANNER_SCANNING_DATA, here
        // with its single entry.
        assertEquals(Arrays.asList("17650000110"), shadowOf(screen).getResultIntent().getStringArrayListExtra("SCANNER_SCANNING_DATA"));
    }

    @Test
    public void locationPingWhileSignedIn() throws Exception {
        NavigationActivity activity = drawer(R.id.nav_task_list, R.string.nav_title_task_list, TaskListFragment.class);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // No LastLocation yet: nothing has been reported before a fix exists.
        assertNull(lastLocation());
        fix(41.5, -87.25);
        // Fires the alarm already scheduled after sign-in; the app then reports the fix given just
        // before.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        waitUntil(() -> "41.5,-87.25".equals(lastLocation()));
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        // The alarm scheduled next lies more than 50 s ahead of now.
        assertTrue(next.getTriggerAtMs() > System.currentTimeMillis() + 50000);

        ((NavigationView) activity.findViewById(R.id.navigation_drawer)).getMenu().performIdentifierAction(R.id.nav_sign_out, 0);
        // Signing out is complete once the drawer activity has started its next activity.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        fix(42.5, -88.25);
        // The alarm scheduled while signed in fires after sign-out, with a new fix available.
        alarms.fireAlarm(next);
        // The sleep and idle give any background work and posted callbacks time to run before
        // checking that nothing changed.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("41.5,-87.25", lastLocation());
        // Besides keeping the old location, no further alarm is scheduled after sign-out.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void lateLocationAfterTheGpsSettings() throws Exception {
        shadowOf(gps).setLocationEnabled(false);
        NavigationActivity activity = drawer(R.id.nav_task_list, R.string.nav_title_task_list, TaskListFragment.class);
        // Other dialogs can also be shown, so the first AlertDialog among them is taken.
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).findFirst().get();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The positive button opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(gps).setLocationEnabled(true);
        fix(51.5, -0.125);
        // A fix given after GPS is turned back on is still reported without reopening the screen.
        waitUntil(() -> "51.5,-0.125".equals(lastLocation()));
    }

    // Helpers ------------------------------------------------------------------------------------

    /** Signs driver1 in and taps the drawer item; returns the drawer activity showing its screen. */
    private NavigationActivity drawer(int item, int title, Class<?> screen) throws Exception {
        Activity signIn = signIn("driver1", "pass1");
        waitUntil(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        // The NavigationActivity is built from the intent the sign-in screen started, and its
        // controller is kept in nav for scan().
        nav = Robolectric.buildActivity(NavigationActivity.class, shadowOf(signIn).getNextStartedActivity()).setup();
        NavigationActivity activity = nav.get();
        ((NavigationView) activity.findViewById(R.id.navigation_drawer)).getMenu().performIdentifierAction(item, 0);
        // The menu action swaps fragments asynchronously, so this waits for the container to hold
        // the expected class.
        waitUntil(() -> screen.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)));
        assertEquals(activity.getString(title), activity.getSupportActionBar().getTitle());
        return activity;
    }

    private static EditText text(View root, int wrapper) {
        return ((TextInputLayout) root.findViewById(wrapper)).getEditText();
    }

    /** A tap on the field's right-hand icon. */
    private static void tapIcon(EditText field) {
        // A single ACTION_UP at x equal to the field's width and y 1 lands on the field's right
        // edge, where the icon sits.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getWidth(), 1, 0));
    }

    /** Taps the field's scan icon: one scanner opens, asking for that field, and fills it. */
    private void scanInto(View root, int wrapper, int hint, String number) {
        while (shadowOf(nav.get()).getNextStartedActivityForResult() != null) ;
        // Earlier queued intents were drained just above, so the request this tap starts is the
        // only one, which the check below confirms.
        tapIcon(text(root, wrapper));
        scan(true, R.id.btnDone, number);
        assertNull(shadowOf(nav.get()).peekNextStartedActivityForResult());
        assertEquals(nav.get().getString(hint), asked.toString());
        assertEquals(number, text(root, wrapper).getText().toString());
    }

    /**
     * Types a number on the scanner screen (the one the drawer screen just opened, or else the one
     * open) and taps the button; when the scanner closes, its result goes back as the system does.
     */
    private void scan(boolean open, int button, String number) {
        if (open) {
            // Taking the request removes it from the queue; the drawer activity is paused and
            // stopped as when another screen covers it.
            request = shadowOf(nav.get()).getNextStartedActivityForResult();
            nav.pause().stop();
            scanner = Robolectric.buildActivity(DetailScanActivity.class, request.intent).setup();
        }
        DetailScanActivity screen = scanner.get();
        // The number field exists only once ScannerFragment is attached.
        waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("ScannerFragment") != null);
        TextInputLayout field = screen.findViewById(R.id.tilScanningNumberWrapper);
        asked = field.getHint();
        field.getEditText().setText(number);
        screen.findViewById(button).performClick();
        // Only a finishing screen returns a result; a tap on btnNext leaves the scanner open for
        // another number.
        if (screen.isFinishing()) {
            // The order copies a system return: scanner paused, caller restarted, result delivered
            // before the caller resumes, then the scanner stopped and destroyed.
            scanner.pause();
            nav.restart();
            shadowOf(nav.get()).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            nav.resume();
            scanner.stop().destroy();
        }
    }

    /** A drag from the row's right edge to its left, as a finger swipes. */
    private static void swipeLeft(View row) {
        // w is the row width and y its vertical middle, where every event lands.
        int w = row.getWidth(), y = row.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // Down 5 px inside the right edge, ten moves each w/12 further left 10 ms apart, up at 120
        // ms; for w 1200 the finger goes from 1195 to 195.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 5, y, 0));
        for (int i = 1; i <= 10; i++)
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, w - 5 - i * w / 12, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, w - 5 - 10 * w / 12, y, 0));
    }

    /** The device's GPS gets a fix here. */
    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the current time so it reads as fresh.
        location.setTime(System.currentTimeMillis());
        // simulateLocation on the shadow passes the fix to the manager's listeners and its last
        // known location.
        shadowOf(gps).simulateLocation(location);
    }

    private JsonArray scans() {
        return backend.state().getAsJsonArray("Scans");
    }

    private String lastLocation() {
        JsonObject driver = backend.state().getAsJsonArray("Users").get(0).getAsJsonObject();
        // Reads only the first entry of Users; while LastLocation is absent the result is null.
        return driver.has("LastLocation") ? driver.get("LastLocation").getAsString() : null;
    }
}
