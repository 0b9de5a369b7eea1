/*
 * Exercises the driver's task list after sign-in. It covers row text, location pings,
 * pull-to-refresh, text and scanned lookups, row taps that open a typed task screen, and the map
 * pin. Most tests go through taskList, which grants fine location, signs driver1 in and waits for
 * rows. The row, headers and text helpers build each row from the list's adapter rather than from
 * on-screen children, so off-screen rows count too. assertOpened takes the next started activity
 * and then requires that none follows, so each action must start exactly one task screen.
 */
package com.jaldavan.cnwmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.jaldavan.cnwmobile.datamodel.TaskListItemData;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.DetailScanActivity;
import com.jaldavan.cnwmobile.ui.uiFragments.location.RootLocationScannerFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.task.alert.AlertTaskDetailFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.task.alert.TransferDropAlertTaskFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.task.alert.TransferRecoverAlertTaskFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.task.delivery.DeliveryFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.task.departtoairport.DepartToAirportFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.task.drop.DropFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.task.enroutetopickup.EnRouteToPickupFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.task.outfordelivery.OutForDeliveryFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.task.pickup.PickupFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.task.recover.RecoverFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.task.transferdrop.TransferDropTaskFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.task.transferrecover.TransferRecoverTaskFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import backend.BackendServer;

public class TaskListTest extends AppTest {
    /**
     * A GUID prefix: appending two digits names a task. The assertions pair TASK + "10" with the
     * recover task, TASK + "09" with the transfer recover alert, and TASK + "04" with the
     * depart-to-airport task.
     */
    private static final String TASK = "7a5c0000-0000-4000-8000-0000000000";

    /**
     * Robolectric's ShadowGeocoder leaves out the blocking getFromLocationName that the pin calls,
     * which then gets no answer from the platform's geocoding service; this one answers it from
     * the places a test gives.
     */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        /**
         * Static, so its content outlives a test; the pin test clears it before filling it.
         */
        static final Map<String, Address> places = new HashMap<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            if (places.containsKey(name))
                found.add(places.get(name));
            return found;
        }
    }

    @Test
    public void driverSeesTheirTasksPingsAndPullReloads() throws Exception {
        // A simulated GPS fix is placed before sign-in so the ping has a position to send. The
        // backend's first user must then record "40.7128,-74.006".
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7128);
        fix.setLongitude(-74.006);
        fix.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        Activity nav = taskList();
        List<String> headers = headers(nav);
        // driver1 has 14 rows in the stub data. Each header is the type text, a trailing space,
        // CRLF, then the task number.
        assertEquals(14, headers.size());
        View row = row(nav, headers.indexOf("DEPART TO AIRPORT \r\n720104"));
        assertEquals("12/18/2026 12:00", text(row, R.id.tvDisplayDateTime));
        assertEquals("Delta Cargo JFK\nBuilding 151, Jamaica, NY 11430", text(row, R.id.tvDisplayLocation));
        waitUntil(() -> backend.state().getAsJsonArray("Users").get(0).toString().contains("\"LastLocation\":\"40.7128,-74.006\""));

        // The task is done elsewhere; a pull shows the list without it.
        assertTrue(post("update_depart_to_airport", "{\"UserGUID\":\"d5e40000-0000-4000-8000-000000000001\",\"EntityGUID\":\"" + TASK + "04\"}")
                .contains("\"IsSuccessful\":true"));
        // The SwipeRefreshLayout sits two levels above the list. After the pull, the count must
        // fall from 14 to 13 and the spinner must stop.
        pull((SwipeRefreshLayout) list(nav).getParent().getParent());
        waitUntil(() -> list(nav).getCount() == 13);
        assertFalse(headers(nav).contains("DEPART TO AIRPORT \r\n720104"));
        assertFalse(((SwipeRefreshLayout) list(nav).getParent().getParent()).isRefreshing());
    }

    @Test
    public void oneLocationAnswerLetsBothTheLoadAndThePingGoOn() throws Exception {
        // Here no permission is granted up front. The sign-in asks for it, and the test grants it
        // and feeds back an all-zero result array, zero being PERMISSION_GRANTED. After that
        // single answer, both the list load and the ping must complete.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7128);
        fix.setLongitude(-74.006);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        Activity nav = signInTo("driver1", "pass1");
        waitUntil(() -> shadowOf(nav).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(nav).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        nav.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        waitUntil(() -> list(nav) != null && list(nav).getCount() == 14);
        waitUntil(() -> backend.state().getAsJsonArray("Users").get(0).toString().contains("\"LastLocation\":\"40.7128,-74.006\""));
    }

    @Test
    public void searchNarrowsTheRowsAndAnExactOrScannedKeyOpensItsTask() throws Exception {
        // The recover task also goes by a key with brackets, which the search takes as typed.
        Path data = Files.createTempFile("data", ".json");
        // Puts the key 720114(B) ahead of 720114 in the stub data's SearchKeys.
        Files.writeString(data, Files.readString(Path.of("stubs/backend/data.json"))
                .replace("\"SearchKeys\":\"720114,", "\"SearchKeys\":\"720114(B),720114,"));
        backend.stop();
        backend = BackendServer.start(18089, data.toString());
        Activity nav = taskList();
        // A prefix ending in an open bracket leaves only the recover row. The full bracketed key
        // matches exactly and opens the recover task.
        search(nav, "720114(");
        assertEquals(List.of("RECOVER \r\n720114"), headers(nav));
        search(nav, "720114(B)");
        assertOpened(nav, RecoverFragment.class, TASK + "10", "Recover");
        // "602" matches two transfer rows but no exact key, so nothing opens. The reset icon then
        // restores all 14 rows.
        search(nav, "602");
        assertEquals(List.of("TRANSFER RECOVER \r\n6021", "TRANSFER RECOVER ALERT \r\n6022"), headers(nav));
        assertNull(shadowOf(nav).getNextStartedActivity());
        nav.findViewById(R.id.ivReset).performClick();
        assertEquals(14, list(nav).getCount());

        // An exact key opens its task, after which the search box is emptied and the full list of
        // 14 rows returns.
        search(nav, "6022");
        assertOpened(nav, TransferRecoverAlertTaskFragment.class, TASK + "09", "Transfer recover alert");
        assertEquals("", ((EditText) nav.findViewById(R.id.etSearch)).getText().toString());
        assertEquals(14, list(nav).getCount());

        // With camera permission granted, the scan icon starts the scanner for a result.
        // Robolectric also records that start among plain started activities, so it is drained
        // here to keep later assertOpened checks exact.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        nav.findViewById(R.id.ivScan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(nav).getNextStartedActivityForResult();
        shadowOf(nav).getNextStartedActivity();
        assertEquals(DetailScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(RootLocationScannerFragment.class.getName(), scan.intent.getStringExtra("~FRAGMENT_CLASS_NAME~"));
        // The scanner is built from the recorded intent. Typing 720114 and pressing Done finishes
        // it, and its result, handed back to the list, opens the recover task.
        Activity scanner = Robolectric.buildActivity(DetailScanActivity.class, scan.intent).setup().get();
        ((TextInputLayout) scanner.findViewById(R.id.tilScanningNumberWrapper)).getEditText().setText("720114");
        scanner.findViewById(R.id.btnDone).performClick();
        assertTrue(scanner.isFinishing());
        shadowOf(nav).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertOpened(nav, RecoverFragment.class, TASK + "10", "Recover");
    }

    @Test
    public void tappingARowOpensTheScreenOfItsTaskType() throws Exception {
        // Maps every expected task type to its screen; titles lists only the types with a fixed
        // title.
        Map<String, Class<?>> screens = Map.ofEntries(Map.entry("RECOVER", RecoverFragment.class),
                Map.entry("DELIVER", DeliveryFragment.class), Map.entry("PICKUP", PickupFragment.class),
                Map.entry("TRANSRECALERTCONF", TransferRecoverAlertTaskFragment.class),
                Map.entry("INROUTEPU", EnRouteToPickupFragment.class), Map.entry("DEPTOAP", DepartToAirportFragment.class),
                Map.entry("TRANSREC", TransferRecoverTaskFragment.class), Map.entry("TRANSDROP", TransferDropTaskFragment.class),
                Map.entry("DROP", DropFragment.class), Map.entry("OUTFORDEL", OutForDeliveryFragment.class),
                Map.entry("TRANSDROPALERTCONF", TransferDropAlertTaskFragment.class),
                Map.entry("CONFALERTPU", AlertTaskDetailFragment.class), Map.entry("CONFALERTDEL", AlertTaskDetailFragment.class));
        Map<String, String> titles = Map.of("DEPTOAP", "Depart to airport", "INROUTEPU", "En route to pickup",
                "RECOVER", "Recover", "DROP", "Drop", "OUTFORDEL", "Out for delivery", "DELIVER", "Delivery",
                "CONFALERTDEL", "Delivery alert", "TRANSRECALERTCONF", "Transfer recover alert",
                "TRANSDROPALERTCONF", "Transfer drop alert");
        Activity nav = taskList();
        ListView list = list(nav);
        Set<String> opened = new HashSet<>();
        // Each row is clicked in turn with a view built from the adapter. The type carried by the
        // row's data item picks the expected screen and title.
        for (int i = 0; i < list.getCount(); i++) {
            TaskListItemData task = (TaskListItemData) list.getItemAtPosition(i);
            list.performItemClick(row(nav, i), i, i);
            // The other types are titled by their header.
            assertOpened(nav, screens.get(task.TaskType), task.EntityGUID, titles.getOrDefault(task.TaskType, task.DisplayHeader));
            opened.add(task.TaskType);
        }
        // The set equality shows the 14 rows cover exactly the 13 mapped types, so at least one
        // type occurs twice.
        assertEquals(screens.keySet(), opened);
    }

    @Test
    @Config(shadows = PlacesGeocoder.class)
    public void pinHandsTheAddressToTheMapsApp() throws Exception {
        PlacesGeocoder.places.clear();
        // With activity checking on, a start that nothing resolves fails. That is why the second
        // click, after the address resolves, reports that the maps app is missing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity nav = taskList();
        View pin = row(nav, headers(nav).indexOf("DELIVERY \r\n720113")).findViewById(R.id.ivPin);
        pin.performClick();
        // First click: the empty geocoder finds nothing for the row's address.
        assertEquals("Unable to find this address.", ShadowToast.getTextOfLatestToast());

        PlacesGeocoder.places.put("350 5th Ave, New York, NY 10118", new Address(Locale.US));
        pin.performClick();
        assertEquals(nav.getString(R.string.google_map_not_installed), ShadowToast.getTextOfLatestToast());

        // Registers a maps activity that handles google.navigation views. The third click must
        // start that intent with the address as q and the maps package set.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        shadowOf(nav.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter navigation = new IntentFilter(Intent.ACTION_VIEW);
        navigation.addCategory(Intent.CATEGORY_DEFAULT);
        navigation.addDataScheme("google.navigation");
        shadowOf(nav.getPackageManager()).addIntentFilterForActivity(maps, navigation);
        pin.performClick();
        Intent intent = shadowOf(nav).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("google.navigation:q=350 5th Ave, New York, NY 10118", intent.getData().toString());
        assertEquals("com.google.android.apps.maps", intent.getPackage());
    }

    @Test
    public void alertRowsComeFirstAndTheFilterKeepsToThem() throws Exception {
        Activity nav = taskList();
        // The two alert rows lead the list.
        assertEquals(List.of("DELIVERY ALERT \r\n720112", "PICKUP ALERT \r\n720111"), headers(nav).subList(0, 2));
        // The five rows kept for "72011" include the 6022 transfer alert, whose header lacks that
        // text, so matching goes beyond the header. Alerts still come first.
        List<String> partial = List.of("DELIVERY ALERT \r\n720112", "PICKUP ALERT \r\n720111",
                "TRANSFER RECOVER ALERT \r\n6022", "RECOVER \r\n720114", "DELIVERY \r\n720113");
        search(nav, "72011");
        assertEquals(partial, headers(nav));
        // No match gives an empty list; clearing the text brings back all 14 rows.
        search(nav, "999");
        assertEquals(0, list(nav).getCount());
        search(nav, "");
        assertEquals(14, list(nav).getCount());

        // A reload keeps to the words in the search box, and opens nothing.
        search(nav, "72011");
        // Refreshing while filtered must reapply the same filter and start no screen.
        pull((SwipeRefreshLayout) list(nav).getParent().getParent());
        waitUntil(() -> !((SwipeRefreshLayout) list(nav).getParent().getParent()).isRefreshing());
        assertEquals(partial, headers(nav));
        assertNull(shadowOf(nav).getNextStartedActivity());
    }

    /** Signs driver1 in, with the location permission already given, and waits for the task rows. */
    private static Activity taskList() throws Exception {
        // Granting before sign-in spares the permission prompt, so rows load straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity nav = signInTo("driver1", "pass1");
        waitUntil(() -> list(nav) != null && list(nav).getCount() > 0);
        return nav;
    }

    private static ListView list(Activity nav) {
        return nav.findViewById(R.id.lvTask);
    }

    private static View row(Activity nav, int position) {
        // Passing null as the recycled view makes the adapter build a fresh row on every call.
        return list(nav).getAdapter().getView(position, null, list(nav));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Headers are collected in adapter order, which the ordering checks rely on.
     */
    private static List<String> headers(Activity nav) {
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < list(nav).getCount(); i++)
            headers.add(text(row(nav, i), R.id.tvDisplayHeader));
        return headers;
    }

    /**
     * Callers read the list right after this call, so the filter takes effect without any waiting.
     */
    private static void search(Activity nav, String text) {
        ((EditText) nav.findViewById(R.id.etSearch)).setText(text);
    }

    /** Checks the task screen started last (its host, fragment, task and title) and that it is the only one. */
    private static void assertOpened(Activity nav, Class<?> screen, String entityGuid, String title) {
        // The task is identified by decoding the JSON payload under EXTRA_DATA_KEY into
        // TaskListItemData and comparing its EntityGUID.
        Intent intent = shadowOf(nav).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(screen.getName(), intent.getStringExtra("~FRAGMENT_CLASS_NAME~"));
        assertEquals(entityGuid, new Gson().fromJson(intent.getStringExtra(DetailActivity.EXTRA_DATA_KEY), TaskListItemData.class).EntityGUID);
        assertEquals(title, intent.getStringExtra("~TITLE~"));
        assertNull(shadowOf(nav).getNextStartedActivity());
    }
}
