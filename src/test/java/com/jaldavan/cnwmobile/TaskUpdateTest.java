/*
 * Drives each task-update screen through Robolectric against a backend whose stored state the
 * tests read back. signInWithFix grants fine location, sets a fixed last known GPS fix, signs in
 * and builds the task list into _list; tap and tapped then click the row of a task type and build
 * whatever activity that click started. done fills the comment, taps the screen's button, checks
 * that the screen finishes and the success toast shows, reads the post the backend kept, and waits
 * for the reloaded list to lose one row. _list must be set by signInWithFix before tap, tapped,
 * done, tasks or row run. Further tests check that a refused post keeps the screen open, and that
 * replies arriving after the screen is destroyed crash nothing.
 */
package com.jaldavan.cnwmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.jaldavan.cnwmobile.datamodel.ExpandableGroupItemData;
import com.jaldavan.cnwmobile.datamodel.ExpandableListItemData;
import com.jaldavan.cnwmobile.datamodel.TaskListItemData;
import com.jaldavan.cnwmobile.ui.NavigationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;


/** The task screens that show a task and post one update that completes it, on a common phone screen. */
@Config(qualifiers = "w360dp-h640dp")
public class TaskUpdateTest extends AppTest {
    /**
     * The fix signInWithFix gives the GPS provider, written as "latitude,longitude"; each posting
     * test expects the backend's LocationData to equal this exact string.
     */
    private static final String FIX = "40.6413,-73.7781";
    /**
     * Replaced on every signInWithFix; done pauses and resumes it to make the list reload, and row
     * and tasks read its current activity.
     */
    private ActivityController<NavigationActivity> _list;

    @Test
    public void departToAirportPostsCommentAndLocation() throws Exception {
        Activity screen = open("DEPTOAP");
        // Waiting on a loaded field keeps the asserts and the post from running against an empty
        // form.
        waitUntil(() -> text(screen, R.id.tilDeliverToWrapper).startsWith("Delta Cargo JFK"));
        assertTrue(text(screen, R.id.tilPickupFromWrapper).startsWith("Harbor Medical Supply"));
        // The returned object is the task's Posted entry in backend state, so these asserts check
        // what the server stored, not what the screen shows.
        JsonObject posted = done(screen, R.id.btnDone, "Leaving now", "DEPTOAP");
        assertEquals(FIX, posted.get("LocationData").getAsString());
        assertEquals("SHIPMENT", posted.get("EntityType").getAsString());
    }

    @Test
    public void enRouteToPickupShowsItsShipments() throws Exception {
        Activity screen = open("INROUTEPU");
        ExpandableListView shipments = screen.findViewById(R.id.elvRoute);
        // The adapter is set once the shipments load; group data can be read from it before any
        // row view exists.
        waitUntil(() -> shipments.getExpandableListAdapter() != null);
        assertEquals("12/18/2026 10:30", text(screen, R.id.tilQuotedDateTimeWrapper));
        ExpandableListAdapter adapter = shipments.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertTrue(((ExpandableGroupItemData) adapter.getGroup(1)).Title.startsWith("Mercy Hospital Lab"));
        // Child 0 of group 1 is the first item under the second group.
        assertEquals("720102", ((ExpandableListItemData) adapter.getChild(1, 0)).Value);
        // Row views appear only after layout, so this second wait is needed before the first
        // group's header text is read.
        waitUntil(() -> shipments.getChildCount() > 0);
        assertTrue(((TextView) shipments.getChildAt(0).findViewById(R.id.tvGroupName)).getText().toString().startsWith("Lakeview Clinic"));
        assertEquals(FIX, done(screen, R.id.btnDone, "On my way", "INROUTEPU").get("LocationData").getAsString());
    }

    @Test
    public void outForDeliveryPostsTheLoadedTask() throws Exception {
        Activity screen = open("OUTFORDEL");
        waitUntil(() -> text(screen, R.id.tilShipmentNumberWrapper).equals("720112"));
        assertTrue(text(screen, R.id.tilDeliveryAddressWrapper).startsWith("Queens Family Clinic"));
        assertEquals("12/18/2026 17:00", text(screen, R.id.tilDspDeliveryDateTimeWrapper));
        assertEquals("2", text(screen, R.id.tilPiecesWrapper));
        assertEquals("11.0", text(screen, R.id.tilWeightWrapper));
        assertEquals(FIX, done(screen, R.id.btnDone, "Loaded", "OUTFORDEL").get("LocationData").getAsString());
    }

    @Test
    public void recoverShowsItsShipmentsAndPostsTheRecovery() throws Exception {
        Activity screen = open("RECOVER");
        waitUntil(() -> text(screen, R.id.tilRecoverFromWrapper).startsWith("JetBlue Cargo JFK\nBuilding 77"));
        ListView shipments = screen.findViewById(R.id.lvAlert);
        // The two rows appear after the header fields fill, so their count is waited on
        // separately.
        waitUntil(() -> shipments.getChildCount() == 2);
        assertEquals("720114", ((TextView) shipments.getChildAt(1)).getText().toString());
        shadowOf(shipments).performItemClick(1);
        // The detail screen opened by the row click; it stays open while the post is made from the
        // recover screen below.
        Activity detail = startNext(screen);
        assertTrue(text(detail, R.id.tilRecoverFromWrapper).startsWith("JetBlue Cargo JFK"));
        assertTrue(text(detail, R.id.tilDeliverToWrapper).startsWith("Queens Family Clinic"));
        assertEquals(FIX, done(screen, R.id.btnDone, "Recovered", "RECOVER").get("LocationData").getAsString());
    }

    @Test
    public void confirmPickupAndDeliveryAlerts() throws Exception {
        Activity screen = open("CONFALERTPU");
        waitUntil(() -> text(screen, R.id.tilPickupFromWrapper).startsWith("Harbor Medical Warehouse"));
        ListView shipments = screen.findViewById(R.id.lvAlert);
        waitUntil(() -> shipments.getChildCount() == 2);
        assertEquals("720111: 1 pcs, 4.0 LB for Lakeview Clinic", ((TextView) shipments.getChildAt(1)).getText().toString());
        shadowOf(shipments).performItemClick(1);
        Activity detail = startNext(screen);
        assertTrue(text(detail, R.id.tilDeliverToWrapper).startsWith("Lakeview Clinic"));
        assertEquals("4.0", text(detail, R.id.tilWeightWrapper));
        // The confirm screens have no comment to type, so null skips both the typing and the
        // Comment check in done.
        done(screen, R.id.btnConfirm, null, "CONFALERTPU");

        // The pickup alert has left the list by now, so the same list, still held in _list, is
        // searched for the delivery alert row.
        Activity delivery = tap("CONFALERTDEL");
        waitUntil(() -> text(delivery, R.id.tilPickupFromWrapper).startsWith("Harbor Medical Boston"));
        done(delivery, R.id.btnConfirm, null, "CONFALERTDEL");
    }

    @Test
    public void refusalIsShownAndTheScreenStays() throws Exception {
        signInWithFix();
        // Each row gives the task type, the suffix of the backend's update endpoint, a field the
        // screen fills once loaded, and the button that posts.
        Object[][] screens = {{"DEPTOAP", "depart_to_airport", R.id.tilPickupFromWrapper, R.id.btnDone},
                {"INROUTEPU", "in_route_to_pickup", R.id.tilPickupFromWrapper, R.id.btnDone},
                {"OUTFORDEL", "out_for_delivery", R.id.tilShipmentNumberWrapper, R.id.btnDone},
                {"RECOVER", "recover", R.id.tilRecoverFromWrapper, R.id.btnDone},
                {"CONFALERTPU", "pickup_alert", R.id.tilPickupFromWrapper, R.id.btnConfirm},
                {"CONFALERTDEL", "delivery_alert", R.id.tilPickupFromWrapper, R.id.btnConfirm}};
        for (Object[] s : screens) {
            String type = (String) s[0];
            Activity screen = tap(type);
            // Waits for the load, so the click below posts a loaded task rather than an empty
            // form.
            waitUntil(() -> !text(screen, (Integer) s[2]).trim().isEmpty());
            // Another device completes the task while this screen is open.
            post("update_" + s[1], "{\"UserGUID\":\"d5e40000-0000-4000-8000-000000000001\",\"EntityGUID\":\""
                    + task(type).get("EntityGUID").getAsString() + "\"}");
            // Cleared so the wait below sees only the toast from this click; a toast left by the
            // previous screen would end the wait at once.
            ShadowToast.reset();
            screen.findViewById((Integer) s[3]).performClick();
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            // The task type is the assertion message, so a failure names the screen that broke.
            assertEquals(type, "This task is not open for you.", ShadowToast.getTextOfLatestToast());
            assertFalse(type, screen.isFinishing());
        }
    }

    @Test
    public void leavingBeforeTheAnswerCrashesNothing() throws Exception {
        signInWithFix();
        // Done, then Back before the update's answer.
        ActivityController<Activity> depart = tapped("DEPTOAP");
        waitUntil(() -> text(depart.get(), R.id.tilDeliverToWrapper).startsWith("Delta Cargo JFK"));
        depart.get().findViewById(R.id.btnDone).performClick();
        // The screen is destroyed while the update request is still under way, so its reply lands
        // on a destroyed activity.
        depart.pause().stop().destroy();
        // The wait ends once the reply hides the latest dialog, which shows that the late reply
        // was handled without a crash.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Leaving early does not cancel the post: the backend still kept it.
        assertTrue(task("DEPTOAP").has("Posted"));
        // Back before the load's answer, which is an error.
        try (ServerSocket silent = silentBackend()) {
            // Opened and destroyed inside the try, so the load's request is pending when the
            // screen goes and its failure arrives after the socket closes.
            tapped("INROUTEPU").pause().stop().destroy();
        }
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Signs driver1 in on a device with a location fix and taps the task list row of the type. */
    private Activity open(String type) throws Exception {
        signInWithFix();
        return tap(type);
    }

    private void signInWithFix() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The permission and last known location must be in place before sign-in so the screens
        // read this fix for LocationData.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.6413);
        fix.setLongitude(-73.7781);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Activity signIn = signIn("driver1", "pass1");
        // Sign-in ends by starting the next activity; its intent is what the task list is built
        // from.
        waitUntil(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        _list = Robolectric.buildActivity(NavigationActivity.class, shadowOf(signIn).getNextStartedActivity()).setup();
    }

    private Activity tap(String type) throws Exception {
        return tapped(type).get();
    }

    @SuppressWarnings("unchecked")
    private ActivityController<Activity> tapped(String type) throws Exception {
        // row returns -1 until the list holds a row of this type, so this waits for the list load.
        waitUntil(() -> row(type) >= 0);
        shadowOf(tasks()).performItemClick(row(type));
        // The intent the row click started names the activity class, so each task type opens its
        // own screen without a per-type mapping here.
        Intent next = shadowOf(_list.get()).getNextStartedActivity();
        return (ActivityController<Activity>) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
    }

    /** Types the comment, taps the button, and checks that the screen closes and the task leaves the list; returns the post. */
    private JsonObject done(Activity screen, int button, String comment, String type) {
        if (comment != null)
            ((TextInputLayout) screen.findViewById(R.id.tilCommentWrapper)).getEditText().setText(comment);
        // Counted before the click, so the last assert checks that exactly one row left, e.g. 6
        // rows before and 5 after.
        int count = tasks().getCount();
        screen.findViewById(button).performClick();
        waitUntil(screen::isFinishing);
        assertEquals(screen.getString(R.string.successfully_updated_msg), ShadowToast.getTextOfLatestToast());
        JsonObject posted = task(type).getAsJsonObject("Posted");
        if (comment != null)
            assertEquals(comment, posted.get("Comment").getAsString());
        // Pausing and resuming the list makes it reload, which is what lets the wait below see the
        // completed task gone.
        _list.pause().resume();
        waitUntil(() -> row(type) < 0);
        assertEquals(count - 1, tasks().getCount());
        return posted;
    }

    private ListView tasks() {
        return _list.get().findViewById(R.id.lvTask);
    }

    private int row(String type) {
        ListView tasks = tasks();
        // A null list, before the view exists, gives -1 just like a list without the type.
        for (int i = 0; tasks != null && i < tasks.getCount(); i++)
            if (type.equals(((TaskListItemData) tasks.getItemAtPosition(i)).TaskType))
                return i;
        return -1;
    }

    private JsonObject task(String type) {
        // Matches the type and a CourierGUID ending in "001"; returns the first such task or null,
        // and callers chaining get on null fail with NullPointerException.
        for (var t : backend.state().getAsJsonArray("Tasks"))
            if (type.equals(t.getAsJsonObject().get("TaskType").getAsString()) && t.getAsJsonObject().get("CourierGUID").getAsString().endsWith("001"))
                return t.getAsJsonObject();
        return null;
    }

    private static String text(Activity screen, int wrapper) {
        // The id must be a TextInputLayout wrapper, or the cast throws; the text is returned
        // untrimmed.
        EditText field = ((TextInputLayout) screen.findViewById(wrapper)).getEditText();
        return field.getText().toString();
    }
}
