/*
 * Tests the transfer screens: a drop posting its waybills, a recover posting each of three recover
 * types, two alerts that assign a driver, and replies that arrive after a screen is left. taskList
 * signs a user in and waits for a non-empty task list; screen clicks the first row of a type,
 * records it in opened and builds the DetailActivity the click started. posted and assertLeaves
 * both look up opened by EntityGUID, so they always refer to the most recent screen call. The
 * recover test rewrites the seed file with extra task copies and restarts the backend on it before
 * signing in.
 */
package com.jaldavan.cnwmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldavan.cnwmobile.datamodel.PhotosData;
import com.jaldavan.cnwmobile.datamodel.TaskListItemData;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.NavigationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

public class TransferTest extends AppTest {
    /**
     * Set by screen before each click; posted and assertLeaves find the task by this row's
     * EntityGUID, so a stale value checks the wrong task.
     */
    private TaskListItemData opened;

    @Test
    public void transferDropShowsShipmentsAndDonePostsTheWaybills() throws Exception {
        ActivityController<NavigationActivity> tasks = taskList("driver1", "pass1");
        Activity drop = open(tasks.get(), "TRANSDROP");
        ListView list = drop.findViewById(R.id.lvAlert);
        waitUntil(() -> list.getAdapter() != null);
        // rows keeps only row views that contain tvJobInfo, so the list shows exactly these two
        // shipment numbers in this order.
        assertEquals(List.of("720105", "720106"), rows(list));
        assertEquals("5012", field(drop, R.id.tilManifestNumberWrapper));

        drop.findViewById(R.id.btnConfirm).performClick();
        waitUntil(drop::isFinishing);
        // Both shipments' waybill numbers are sent in one field, joined by a comma in row order.
        assertEquals("17650000105,17650000106", posted().get("WaybillNumber").getAsString());
        assertLeaves(tasks);
    }

    @Test
    public void transferRecoverPostsEachOfTheThreeActions() throws Exception {
        // Three copies of the TRANSREC task, one for each button.
        JsonObject data = JsonParser.parseString(Files.readString(Path.of("stubs/backend/data.json"))).getAsJsonObject();
        // The eighth seeded task is copied twice; i = 1 gives EntityGUID ending "0101" and
        // SearchKeys "60211", i = 2 gives "0102" and "60212", so all three copies are distinct
        // tasks.
        JsonArray seed = data.getAsJsonArray("Tasks");
        for (int i = 1; i <= 2; i++) {
            JsonObject copy = seed.get(7).getAsJsonObject().deepCopy();
            copy.addProperty("EntityGUID", "7a5c0000-0000-4000-8000-00000000010" + i);
            copy.addProperty("SearchKeys", "6021" + i);
            seed.add(copy);
        }
        File file = File.createTempFile("data", ".json");
        // The copy is removed when the JVM exits.
        file.deleteOnExit();
        Files.writeString(file.toPath(), data.toString());
        backend.stop();
        // The new server is assigned to backend, so posted and the inherited helpers read the
        // reseeded state.
        backend = BackendServer.start(18089, file.getPath());

        ActivityController<NavigationActivity> tasks = taskList("driver1", "pass1");
        int[] buttons = {R.id.btnRecoverOnlyBase, R.id.btnRecoverOnlyDrop, R.id.btnTransferCompleted};
        // Each pass opens the first TRANSREC row still listed; assertLeaves at the end of a pass
        // has already waited for the previous copy to leave, so each button acts on a different
        // copy.
        for (int i = 0; i < 3; i++) {
            Activity recover = open(tasks.get(), "TRANSREC");
            ListView list = recover.findViewById(R.id.lvAlert);
            waitUntil(() -> list.getAdapter() != null);
            // Only the first pass checks the shipment rows, the detail screen and attaches a
            // photo.
            if (i == 0) {
                assertEquals(List.of("720108", "720109"), rows(list));
                // Clicks list position 2 with id 2 and no view; the detail screen it starts is
                // built by startNext.
                list.performItemClick(null, 2, 2);
                Activity detail = startNext(recover);
                assertTrue(field(detail, R.id.tilRecoverFromWrapper).startsWith("JetBlue Cargo JFK"));
                assertTrue(field(detail, R.id.tilDeliverToWrapper).length() > 0);
                attachPhoto(recover);
            }
            recover.findViewById(buttons[i]).performClick();
            // The third button asks for confirmation first; Yes in the latest dialog sends the
            // post.
            if (i == 2) ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
            waitUntil(recover::isFinishing);
            JsonObject post = posted();
            // One letter per button: i = 0 gives "R", i = 1 gives "A", i = 2 gives "T".
            assertEquals("RAT".substring(i, i + 1), post.get("RecoverType").getAsString());
            // Only the first pass attached a photo; a missing Photos array counts as zero.
            assertEquals(i == 0 ? 1 : 0, post.has("Photos") ? post.getAsJsonArray("Photos").size() : 0);
            assertLeaves(tasks);
        }
    }

    @Test
    public void transferDropAlertAssignsTheChosenDriver() throws Exception {
        assignAlert("TRANSDROPALERTCONF", "TRANSDROP");
    }

    @Test
    public void transferRecoverAlertAssignsTheChosenDriver() throws Exception {
        assignAlert("TRANSRECALERTCONF", "TRANSREC");
    }

    /** Confirms with no driver (refused, shown), then with Lee Chen, who then has the follow-on task. */
    private void assignAlert(String type, String followOn) throws Exception {
        ActivityController<NavigationActivity> tasks = taskList("driver1", "pass1");
        ActivityController<DetailActivity> screen = screen(tasks.get(), type);
        Activity alert = screen.get();
        // A filled manifest number is the sign that the screen's load has finished.
        waitUntil(() -> !field(alert, R.id.tilManifestNumberWrapper).isEmpty());
        alert.findViewById(R.id.btnConfirm).performClick();
        // String.valueOf turns a missing toast into "null", so the check simply fails until the
        // message appears.
        waitUntil(() -> "Please select a driver.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A refused confirm must keep the alert open.
        assertFalse(alert.isFinishing());

        EditText driver = pickLeeChen(alert);
        // Back from the background, the reload keeps the choice in sight, and it is what Confirm sends.
        ((TextInputLayout) alert.findViewById(R.id.tilManifestNumberWrapper)).getEditText().setText("");
        screen.pause().resume();
        // The cleared manifest number refills only when the reload runs, so this waits for the
        // resume's reload.
        waitUntil(() -> !field(alert, R.id.tilManifestNumberWrapper).isEmpty());
        assertEquals("Lee Chen", driver.getText().toString());
        alert.findViewById(R.id.btnConfirm).performClick();
        waitUntil(alert::isFinishing);
        // Compares the backend's stored CourierID with the value the alert must send for the
        // picked driver.
        assertEquals(103, posted().get("CourierID").getAsInt());
        assertLeaves(tasks);

        // A fresh sign-in as driver3 must list the follow-on task type.
        assertTrue(types(taskList("driver3", "pass3").get()).contains(followOn));
    }

    /** Replies that come after the screen was left crash nothing: the alert's answer, each load's failure. */
    @Test
    public void repliesAfterLeavingATransferScreenAreDropped() throws Exception {
        ActivityController<NavigationActivity> tasks = taskList("driver1", "pass1");
        ActivityController<DetailActivity> alert = screen(tasks.get(), "TRANSDROPALERTCONF");
        waitUntil(() -> !field(alert.get(), R.id.tilManifestNumberWrapper).isEmpty());
        pickLeeChen(alert.get());
        alert.get().findViewById(R.id.btnConfirm).performClick();
        // The loader is captured before destroy; its hiding later shows the confirm's reply was
        // handled.
        Dialog answer = leave(alert);
        waitUntil(() -> !answer.isShowing());
        assertEquals(103, posted().get("CourierID").getAsInt());

        for (String type : List.of("TRANSDROP", "TRANSDROPALERTCONF")) {
            Dialog load;
            // Inside the try the load cannot finish, so each screen is left while loading, and the
            // reply comes as a failure after the socket closes.
            try (ServerSocket silent = silentBackend()) {
                load = leave(screen(tasks.get(), type));
            }
            waitUntil(() -> !load.isShowing());
        }
    }

    /** Opens the driver list from the driver field and picks Lee Chen; returns the field. */
    private static EditText pickLeeChen(Activity alert) {
        EditText driver = ((TextInputLayout) alert.findViewById(R.id.tilDriverWrapper)).getEditText();
        driver.performClick();
        // Both parts are checked because the latest dialog may briefly be another one without the
        // driver list.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lvDrivers) != null);
        ListView drivers = ShadowDialog.getLatestDialog().findViewById(R.id.lvDrivers);
        assertEquals(2, drivers.getAdapter().getCount());
        // Position 1 is the second of the two driver rows.
        drivers.performItemClick(null, 1, 1);
        assertEquals("Lee Chen", driver.getText().toString());
        return driver;
    }

    /** Leaves the screen while its last request is under way; returns the loader that the reply hides. */
    private static Dialog leave(ActivityController<DetailActivity> screen) {
        // Must still be showing, which means the request has not been answered yet when the screen
        // is destroyed.
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(loader.isShowing());
        screen.pause().stop().destroy();
        return loader;
    }

    private ActivityController<NavigationActivity> taskList(String user, String password) throws Exception {
        // Granted before sign-in so the screens that follow can read a location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity signIn = signIn(user, password);
        waitUntil(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        ActivityController<NavigationActivity> tasks =
                Robolectric.buildActivity(NavigationActivity.class, shadowOf(signIn).getNextStartedActivity()).setup();
        // The null check comes first because types reads the list's adapter without checking it.
        waitUntil(() -> taskRows(tasks.get()) != null && !types(tasks.get()).isEmpty());
        return tasks;
    }

    private static ListView taskRows(Activity tasks) {
        return tasks.findViewById(R.id.lvTask);
    }

    private static List<String> types(Activity tasks) {
        List<String> types = new ArrayList<>();
        ListView list = taskRows(tasks);
        // Assumes the adapter is set; taskList waits for that before callers use it.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            types.add(((TaskListItemData) list.getAdapter().getItem(i)).TaskType);
        return types;
    }

    /** Taps the first row of the given task type and returns the screen it opens. */
    private Activity open(Activity tasks, String type) throws Exception {
        return screen(tasks, type).get();
    }

    private ActivityController<DetailActivity> screen(Activity tasks, String type) {
        ListView list = taskRows(tasks);
        // The first row of the type; a missing type gives -1 and getItem then fails.
        int position = types(tasks).indexOf(type);
        opened = (TaskListItemData) list.getAdapter().getItem(position);
        // The click passes a real row view built by the adapter; the started intent is built as
        // DetailActivity, so every type opened here must start that class.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return Robolectric.buildActivity(DetailActivity.class, shadowOf(tasks).getNextStartedActivity()).setup();
    }

    /** The task list, on returning to it, no longer holds the opened task. */
    private void assertLeaves(ActivityController<NavigationActivity> tasks) {
        // Pausing and resuming reloads the list; the wait ends when no row carries the opened
        // task's EntityGUID.
        tasks.pause().resume();
        waitUntil(() -> {
            ListView list = taskRows(tasks.get());
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (((TaskListItemData) list.getAdapter().getItem(i)).EntityGUID.equals(opened.EntityGUID)) return false;
            return true;
        });
    }

    /** The post that the backend kept for the opened task. */
    private JsonObject posted() {
        // Returns null when no task matches or the task has no Posted entry.
        for (JsonElement t : backend.state().getAsJsonArray("Tasks"))
            if (t.getAsJsonObject().get("EntityGUID").getAsString().equals(opened.EntityGUID))
                return t.getAsJsonObject().getAsJsonObject("Posted");
        return null;
    }

    /** Takes a photo: the camera screen hands back one picture file. */
    private static void attachPhoto(Activity screen) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.fabCamera).performClick();
        // The intent from the for-result start is what receiveResult needs to route the answer
        // back to this request.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        File file = new File(screen.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 40 by 30 JPEG at quality 90 is written so the path points to a file that
            // exists.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries one PhotosData as a JSON list under PHOTOS_DATA, giving the same path
        // twice and false.
        Intent photos = new Intent().putExtra("PHOTOS_DATA",
                new Gson().toJson(List.of(new PhotosData(file.getPath(), file.getPath(), false))));
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, photos);
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView job = list.getAdapter().getView(i, null, list).findViewById(R.id.tvJobInfo);
            // Views without tvJobInfo, such as a header, are skipped.
            if (job != null) rows.add(job.getText().toString());
        }
        return rows;
    }

    private static String field(Activity activity, int id) {
        // Trimmed, unlike the text helper in the other tests, so whitespace-only fields read as
        // empty.
        return ((TextInputLayout) activity.findViewById(id)).getEditText().getText().toString().trim();
    }
}
