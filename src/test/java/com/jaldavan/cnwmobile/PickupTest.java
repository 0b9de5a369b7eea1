/*
 * Robolectric tests that drive a driver's pickup from end to end and then check what the backend
 * recorded through backend.state(). Each test signs in, opens a task by typing its waybill into
 * the task list search, and then works the pickup screen: ticking jobs, editing job details,
 * scanning tracking numbers, signing, attaching a photo and pressing Done. Screens started for a
 * result are built by startedForResult, which stores each one's starting intent in requests, and
 * giveBack later hands the finished screen's result back under that same intent. openPickup sets
 * navigation and pickup, so it must run before any helper that uses them, and locationGranted must
 * be set before openPickup is called.
 */
package com.jaldavan.cnwmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jaldavan.cnwmobile.datamodel.PhotosData;
import com.jaldavan.cnwmobile.datamodel.TaskListItemData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PickupTest extends AppTest {
    /**
     * GUID of the multi-job pickup task that waybill 17650000101 opens; tests look it up by
     * EntityGUID in the Tasks table.
     */
    private static final String MULTI = "7a5c0000-0000-4000-8000-000000000002";
    private ActivityController<Activity> navigation;
    private ActivityController<Activity> pickup;
    /**
     * Read only by openPickup: when it is false, the location prompt on the task list is answered
     * as denied.
     */
    private boolean locationGranted = true;
    /**
     * Maps each screen built by startedForResult to the intent that started it, so that giveBack
     * can deliver the result with the matching request; entries are never removed during a test.
     */
    private final Map<Activity, Intent> requests = new HashMap<>();

    @Test
    public void jobListLoadsAndTickingMarksAJob() throws Exception {
        Activity a = openPickup("17650000101", true);
        ListView list = a.findViewById(R.id.lvJobList);
        // The list's first child is a title row, so the job rows come after it; this is why
        // openPickup waits for three children: the title plus jobs 720101 and 720102.
        assertEquals(a.getString(R.string.job_list_title), ((TextView) list.getChildAt(0)).getText().toString());
        assertFalse(ticked(a, "720101"));
        assertFalse(ticked(a, "720102"));

        tick(a, "720101");
        assertTrue(ticked(a, "720101"));
        assertFalse(ticked(a, "720102"));
    }

    @Test
    public void jobDetailEditsComeBackToTheListAndGoOut() throws Exception {
        Activity a = openPickup("17650000101", true);
        ListView list = a.findViewById(R.id.lvJobList);
        View job = row(a, "720102");
        // Clicking the row at its own list position opens that job's detail screen for a result.
        list.performItemClick(job, list.getPositionForView(job), 0);
        ActivityController<Activity> detail = startedForResult(a);
        assertEquals("720102", text(detail.get(), R.id.tilScannerNumberWrapper));
        assertEquals("10", text(detail.get(), R.id.tilLengthWrapper));
        type(detail.get(), R.id.tilLengthWrapper, "20");
        type(detail.get(), R.id.tilWidthWrapper, "15");
        type(detail.get(), R.id.tilHeightWrapper, "9");
        type(detail.get(), R.id.tilWeightWrapper, "4.5");
        detail.get().findViewById(R.id.btnCancel).performClick();
        // Cancel still finishes the detail, and the typed edits must reach the list: 14.5 for the
        // other shipment (checked below) plus the 4.5 typed here gives a total of 19.0.
        giveBack(pickup, detail.get());
        assertEquals("19.0", text(a, R.id.tilTotalWeightWrapper));

        tick(a, "720101");
        tick(a, "720102");
        done(a);
        // Once Done is pressed, the dimensions edited on job 720102 are stored on shipment
        // ...0002, while shipment ...0001 keeps its weight of 14.5.
        JsonObject shipment = find("Shipments", "ShipmentGUID", "5b1e0000-0000-4000-8000-000000000002");
        assertEquals(20, shipment.get("Length").getAsInt());
        assertEquals(15, shipment.get("Width").getAsInt());
        assertEquals(9, shipment.get("Height").getAsInt());
        assertEquals(4.5, shipment.get("Weight").getAsDouble(), 0.001);
        assertEquals(14.5, find("Shipments", "ShipmentGUID", "5b1e0000-0000-4000-8000-000000000001").get("Weight").getAsDouble(), 0.001);
    }

    @Test
    public void typedTrackingNumberTicksTheMatchingJobOnly() throws Exception {
        Activity a = openPickup("17650000101", true);
        // scanFromRow always starts from the Scan button on row 720101, so the unknown 999999
        // ticks nothing, and 720102 ticks its own row and not 720101: the match goes by the
        // number, not by the row that was tapped.
        scanFromRow(a, "999999");
        assertFalse(ticked(a, "720101"));
        assertFalse(ticked(a, "720102"));
        scanFromRow(a, "720102");
        assertFalse(ticked(a, "720101"));
        assertTrue(ticked(a, "720102"));

        // The job detail's Scan hands the number back through the detail to the list.
        ListView list = a.findViewById(R.id.lvJobList);
        View job = row(a, "720101");
        list.performItemClick(job, list.getPositionForView(job), 0);
        ActivityController<Activity> detail = startedForResult(a);
        detail.get().findViewById(R.id.btnScan).performClick();
        ActivityController<Activity> scanner = startedForResult(detail.get());
        scanner.get().findViewById(R.id.btnDone).performClick();
        // When Done is pressed with an empty field, the scanner stays open.
        assertFalse("a blank number is not returned", scanner.get().isFinishing());
        type(scanner.get(), R.id.tilScanningNumberWrapper, "720101");
        scanner.get().findViewById(R.id.btnDone).performClick();
        // Results travel back one hop at a time: first from the scanner to the detail, then from
        // the detail to the list.
        giveBack(detail, scanner.get());
        giveBack(pickup, detail.get());
        assertTrue(ticked(a, "720101"));
    }

    @Test
    public void signedPickupIsDoneAndLeavesTheTaskList() throws Exception {
        Activity a = openPickup("17650000101", true);
        tick(a, "720101");
        tick(a, "720102");
        sign(a, "Ann Lee");
        assertEquals("Ann Lee", text(a, R.id.tilSignatureWrapper));
        done(a);
        assertEquals(a.getString(R.string.successfully_updated_msg), ShadowToast.getTextOfLatestToast());

        JsonObject posted = find("Tasks", "EntityGUID", MULTI).getAsJsonObject("Posted");
        assertEquals("Ann Lee", posted.get("Signature").getAsString());
        // A length above 100 only confirms that an encoded image of real size was posted; its
        // content is not checked.
        assertTrue(posted.get("SignatureImage").getAsString().length() > 100);
        assertTrue(find("Shipments", "ShipmentGUID", "5b1e0000-0000-4000-8000-000000000002").get("Checked").getAsBoolean());

        // Pausing and resuming the task list makes it reload; the finished task MULTI must drop
        // off, while task ...0003 stays listed.
        navigation.pause().resume();
        ListView tasks = navigation.get().findViewById(R.id.lvTask);
        waitUntil(() -> tasks.getCount() > 0 && !listed(tasks, MULTI));
        assertTrue(listed(tasks, "7a5c0000-0000-4000-8000-000000000003"));
    }

    @Test
    public void uncheckedJobsNeedConfirmingAndThePostWaitsForTheLocationAnswer() throws Exception {
        // Location starts ungranted, so openPickup denies the task list's prompt and cancels the
        // settings dialog that follows.
        locationGranted = false;
        Activity a = openPickup("17650000101", true);
        tick(a, "720101");
        // Only 720101 is ticked, so Done shows a confirmation instead of posting.
        a.findViewById(R.id.btnDone).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(a.getString(R.string.pickup_confirm_msg), ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        settle();
        // The task is still Open while the dialog waits for an answer.
        assertTrue(find("Tasks", "EntityGUID", MULTI).get("Open").getAsBoolean());

        dialog.findViewById(R.id.btnOk).performClick();
        settle();
        // Even after OK, the post is held until the location permission result arrives.
        assertTrue("nothing goes out before the location answer", find("Tasks", "EntityGUID", MULTI).get("Open").getAsBoolean());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil(a::isFinishing);
        JsonObject posted = find("Tasks", "EntityGUID", MULTI).getAsJsonObject("Posted");
        // The posted list still joins both shipment GUIDs with a comma, in order, but the unticked
        // shipment ...0002 is stored with Checked set to false.
        assertEquals("5b1e0000-0000-4000-8000-000000000001,5b1e0000-0000-4000-8000-000000000002", posted.get("ShipmentGUIDList").getAsString());
        assertFalse(find("Shipments", "ShipmentGUID", "5b1e0000-0000-4000-8000-000000000002").get("Checked").getAsBoolean());
    }

    @Test
    public void singleShipmentPostsTheFormAndItsInformation() throws Exception {
        // Waybill 17650000103 is a single-shipment pickup, so the job list is hidden and the form
        // shows that shipment's weight directly.
        Activity a = openPickup("17650000103", false);
        assertEquals(View.GONE, a.findViewById(R.id.flJobList).getVisibility());
        assertEquals("22.0", text(a, R.id.tilWeightWrapper));
        type(a, R.id.tilWeightWrapper, "25.5");
        // The padded inputs " 15 " and "2 " are expected to post as 15 and 2 (asserted below).
        type(a, R.id.tilWaitingTimeWrapper, " 15 ");
        type(a, R.id.tilAttemptsWrapper, "2 ");
        type(a, R.id.tilCommentWrapper, "At the back door");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.fabCamera).performClick();
        Intent camera;
        // Intents without a component, such as the permission requests Robolectric records, are
        // skipped until the camera screen's intent is found.
        do camera = shadowOf(a).getNextStartedActivityForResult().intent;
        while (camera.getComponent() == null);
        // A real 40x30 JPEG is written, so the returned photo path points to a file that can be
        // decoded and encoded.
        File photo = new File(a.getFilesDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // One shot as the camera screen (issue of its own) hands it back.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("PHOTOS_DATA",
                new Gson().toJson(Collections.singletonList(new PhotosData(photo.getPath(), photo.getPath(), true)))));
        done(a);
        JsonObject posted = find("Tasks", "EntityGUID", "7a5c0000-0000-4000-8000-000000000003").getAsJsonObject("Posted");
        assertEquals(15, posted.get("WaitingTime").getAsInt());
        assertEquals(2, posted.get("Attempts").getAsInt());
        assertEquals("At the back door", posted.get("Comment").getAsString());
        // No signature was drawn, so SignatureImage posts an empty string, while the single photo
        // posts as one long encoded string.
        assertEquals("", posted.get("SignatureImage").getAsString());
        assertEquals(1, posted.getAsJsonArray("Photos").size());
        assertTrue(posted.getAsJsonArray("Photos").get(0).getAsString().length() > 100);
        JsonObject shipment = find("Shipments", "ShipmentGUID", "5b1e0000-0000-4000-8000-000000000003");
        assertEquals(25.5, shipment.get("Weight").getAsDouble(), 0.001);
        // Width was never typed, so it keeps the backend's value of 12.
        assertEquals(12, shipment.get("Width").getAsInt());
    }

    @Test
    public void screensRestoredAndClosedBeforeTheirViewsCrashNothing() throws Exception {
        Activity a = openPickup("17650000101", true);
        ListView list = a.findViewById(R.id.lvJobList);
        View job = row(a, "720102");
        list.performItemClick(job, list.getPositionForView(job), 0);
        // Both the pickup screen and the job detail it just started are saved, rebuilt from that
        // state and destroyed straight away.
        for (ActivityController<Activity> screen : Arrays.asList(pickup, startedForResult(a))) {
            Bundle state = new Bundle();
            screen.saveInstanceState(state);
            // The system brings the screen back and closes it before it is shown.
            Robolectric.buildActivity(screen.get().getClass(), screen.getIntent()).create(state).destroy();
        }
    }

    // region helpers

    /** Signs driver1 in and types the pickup's waybill in the task list's search: an exact key opens the task. */
    private Activity openPickup(String waybill, boolean multi) throws Exception {
        // Granting location before sign-in means the task list never shows its permission prompt.
        if (locationGranted)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity signIn = signIn("driver1", "pass1");
        // Sign-in starts the task list asynchronously, so the test waits until an intent has been
        // recorded.
        waitUntil(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        navigation = build(shadowOf(signIn).getNextStartedActivity());
        Activity nav = navigation.get();
        if (!locationGranted) {
            // The driver refuses location at the task list's prompt and cancels the settings dialog that follows.
            waitUntil(() -> shadowOf(nav).getLastRequestedPermission() != null);
            nav.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    new int[]{PackageManager.PERMISSION_DENIED});
            ShadowDialog.getLatestDialog().cancel();
        }
        // The search only works once the task list has loaded rows; typing an exact waybill then
        // starts the pickup screen without a further tap.
        waitUntil(() -> nav.findViewById(R.id.lvTask) != null && ((ListView) nav.findViewById(R.id.lvTask)).getCount() > 0);
        ((EditText) nav.findViewById(R.id.etSearch)).setText(waybill);
        pickup = build(shadowOf(nav).getNextStartedActivity());
        Activity a = pickup.get();
        TextView header = a.findViewById(R.id.tvDisplayHeader);
        // A filled header means the task's data has arrived; multi-job tasks also wait for the
        // title row plus their two job rows.
        waitUntil(() -> header.getText().length() > 0);
        if (multi)
            waitUntil(() -> ((ListView) a.findViewById(R.id.lvJobList)).getChildCount() == 3);
        return a;
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> build(Intent intent) throws Exception {
        // The activity class is resolved from the intent's component, and setup() runs create,
        // start and resume before the screen is returned.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (ActivityController<Activity>) Robolectric.buildActivity(type, intent).setup();
    }

    /** The app's screen started last for a result (Robolectric lists permission requests there too). */
    private ActivityController<Activity> startedForResult(Activity from) throws Exception {
        Intent intent;
        do intent = shadowOf(from).getNextStartedActivityForResult().intent;
        while (intent.getComponent() == null);
        ActivityController<Activity> started = build(intent);
        requests.put(started.get(), intent);
        return started;
    }

    /** The finished screen's result goes back to the one that started it, which pauses and resumes around it. */
    private void giveBack(ActivityController<Activity> to, Activity finished) {
        // The screen must already be finishing; its result code and intent are read from its
        // shadow.
        assertTrue(finished.isFinishing());
        Intent request = requests.get(finished);
        // The receiving screen is paused and resumed around the result, as the system does around
        // onActivityResult.
        to.pause();
        shadowOf(to.get()).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        to.resume();
    }

    private void scanFromRow(Activity a, String number) throws Exception {
        // The scanner is always opened from row 720101, whichever number is then typed.
        row(a, "720101").findViewById(R.id.btnScan).performClick();
        ActivityController<Activity> scanner = startedForResult(a);
        type(scanner.get(), R.id.tilScanningNumberWrapper, number);
        scanner.get().findViewById(R.id.btnDone).performClick();
        giveBack(pickup, scanner.get());
    }

    /** Signs on the landscape pad as a finger would, with the given name. */
    private static void sign(Activity a, String name) throws Exception {
        ((TextInputLayout) a.findViewById(R.id.tilSignatureWrapper)).getEditText().performClick();
        Activity pad = build(shadowOf(a).getNextStartedActivity()).get();
        settle();
        type(pad, R.id.tilNameWrapper, name);
        View view = pad.findViewById(R.id.signature_pad);
        // The stroke goes down at (20,20), makes six moves of +25 x and +12 y every 20 ms,
        // reaching (170,92) at 120 ms, and is lifted there at 140 ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 6; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 20 + 25 * i, 20 + 12 * i, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, 170, 92, 0));
        pad.findViewById(R.id.btnDone).performClick();
        // The pad finishing shows that the name and stroke were accepted.
        assertTrue(pad.isFinishing());
    }

    private void done(Activity a) {
        a.findViewById(R.id.btnDone).performClick();
        // Waits until the pickup screen finishes, which is how the tests know the post has
        // completed.
        waitUntil(a::isFinishing);
    }

    private JsonObject find(String table, String key, String value) {
        for (com.google.gson.JsonElement e : backend.state().getAsJsonArray(table))
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) return e.getAsJsonObject();
        return null;
    }

    private static boolean listed(ListView tasks, String guid) {
        for (int i = 0; i < tasks.getCount(); i++)
            if (tasks.getItemAtPosition(i) instanceof TaskListItemData
                    && guid.equals(((TaskListItemData) tasks.getItemAtPosition(i)).EntityGUID)) return true;
        return false;
    }

    private static View row(Activity a, String order) {
        // Settling first lets the list lay out its children; only the attached children are
        // searched, and an unknown order number fails the test.
        settle();
        ListView list = a.findViewById(R.id.lvJobList);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView info = list.getChildAt(i).findViewById(R.id.tvJobInfo);
            if (info != null && info.getText().toString().equals(order)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + order);
    }

    private static boolean ticked(Activity a, String order) {
        return ((CheckBox) row(a, order).findViewById(R.id.cbJobChecked)).isChecked();
    }

    private static void tick(Activity a, String order) {
        row(a, order).findViewById(R.id.cbJobChecked).performClick();
    }

    private static void type(Activity a, int wrapper, String text) {
        ((TextInputLayout) a.findViewById(wrapper)).getEditText().setText(text);
    }

    private static String text(Activity a, int wrapper) {
        return ((TextInputLayout) a.findViewById(wrapper)).getEditText().getText().toString();
    }

    /** Lets the main looper run the lists' relayouts and any replies for a while. */
    private static void settle() {
        // Thirty rounds of 10 ms of looper time plus a 5 ms real sleep each give about 300 ms of
        // virtual time and room for background replies to post back.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
    // endregion
}
