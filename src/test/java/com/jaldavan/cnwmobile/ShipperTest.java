/*
 * Robolectric tests of the tabbed screens a shipper sees after signing in as shipper1: the order
 * lists, the order detail, the watch toggle, tracking, contact and the map. Where possible the
 * expected rows are derived from backend.state(), and the server is also driven directly through
 * get and post to change data behind the app. Rows are read by having the adapter draw each
 * position fresh and joining its visible TextViews into one string, so the checks cover every row
 * and not only those attached on screen. Tabs are chosen by index: 0 active, 1 delivered, 2 watch,
 * 3 track and 4 contact.
 */
package com.jaldavan.cnwmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaldavan.cnwmobile.ui.MapActivity;
import com.jaldavan.cnwmobile.ui.OptionDetailActivity;
import com.jaldavan.cnwmobile.ui.TabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ShipperTest extends AppTest {
    /**
     * User GUID of shipper1, used in the add_to_watchlist request and to find that user's
     * WatchList.
     */
    private static final String SHIPPER = "d5e40000-0000-4000-8000-000000000005";

    @Test
    public void tabsListTheShippersOrdersAndPullReloads() throws Exception {
        TabActivity tabs = (TabActivity) signInTo("shipper1", "pass5");
        List<String> active = new ArrayList<>(), delivered = new ArrayList<>();
        for (JsonElement e : backend.state().getAsJsonArray("Shipments")) {
            JsonObject s = e.getAsJsonObject();
            // CU1's shipments are split by the Delivered flag; if the flag is missing or false,
            // the shipment counts as active.
            if ("CU1".equals(s.get("CustomerID").getAsString()))
                (s.has("Delivered") && s.get("Delivered").getAsBoolean() ? delivered : active).add(s.get("OrderNumber").getAsString());
        }
        assertRows(list(tabs, 0, R.id.lvActive, active.size()), active);
        assertRows(list(tabs, 1, R.id.lvDelivered, 1), delivered);
        ListView watch = list(tabs, 2, R.id.lvWatch, 2);
        assertRows(watch, List.of("720104", "720112"));

        // The shipment is added to the watch list on the server directly, so the tab shows it only
        // after a pull to refresh.
        assertEquals(200, get("add_to_watchlist/" + SHIPPER + "/5b1e0000-0000-4000-8000-000000000001/"));
        pull((SwipeRefreshLayout) watch.getParent());
        waitUntil(() -> watch.getCount() == 3);
        // The new entry, 720101, is expected at the end of the watch list.
        assertRows(watch, List.of("720104", "720112", "720101"));
    }

    @Test
    public void rowOpensTheOrderWithAllItsParts() throws Exception {
        TabActivity tabs = (TabActivity) signInTo("shipper1", "pass5");
        // The active tab is expected to hold 14 rows before the order is opened.
        Activity order = openRow(tabs, list(tabs, 0, R.id.lvActive, 14), "720104");

        assertEquals("720104", ((AppCompatActivity) order).getSupportActionBar().getTitle());
        assertEquals("Picked up", text(order.findViewById(R.id.tvOrderStatus)));
        assertEquals("Harbor Medical Supply", text(order.findViewById(R.id.tvShipper)));
        assertEquals(List.of("Order booked", "Picked up", "Departed to airport", "Tendered to airline",
                "Recovered from airline", "Out for delivery", "Delivered"), rows(order.findViewById(R.id.lvItinerary)));
        assertEquals(List.of("DL 1203 JFK-IAH Departs 12/18/2026 14:10, arrives 17:25"), rows(order.findViewById(R.id.lvFlights)));
        assertEquals(List.of("Freight 185.00 USD", "Fuel surcharge 22.50 USD"), rows(order.findViewById(R.id.lvCharges)));
        assertEquals(List.of("PO PO-4474"), rows(order.findViewById(R.id.lvReferences)));
        assertEquals(List.of("Deliver to loading dock B"), rows(order.findViewById(R.id.lvNotes)));

        order.findViewById(R.id.btnMap).performClick();
        Intent map = shadowOf(order).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(map.getStringExtra(MapActivity.EXTRA_DATA_KEY).contains("5b1e0000-0000-4000-8000-000000000004"));
    }

    @Test
    public void watchToggleFromTheOrderShowsInTheWatchTab() throws Exception {
        Activity signIn = signIn("shipper1", "pass5");
        waitUntil(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class, shadowOf(signIn).getNextStartedActivity()).setup();
        TabActivity tabs = controller.get();
        OptionDetailActivity order = (OptionDetailActivity) openRow(tabs, list(tabs, 0, R.id.lvActive, 14), "720101");
        assertEquals(List.of("No flights"), rows(order.findViewById(R.id.lvFlights)));
        assertEquals(List.of("No charges  "), rows(order.findViewById(R.id.lvCharges)));

        MenuItem watch = order.getMenu().findItem(R.id.optionWatch);
        // The watch option is toggled on, off and on again; each time the test waits for the
        // backend's watch list to agree and then checks the matching icon.
        for (boolean watched : new boolean[] {true, false, true}) {
            order.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, watch);
            waitUntil(() -> watchList().contains("5b1e0000-0000-4000-8000-000000000001") == watched);
            assertEquals(watched ? R.drawable.watch : R.drawable.unwatch, shadowOf(watch.getIcon()).getCreatedFromResId());
        }

        order.finish();
        // Restarting the tab screen reloads the watch tab; the last toggle left 720101 watched, so
        // the tab holds three rows.
        controller.pause().stop().restart().resume();
        assertRows(list(tabs, 2, R.id.lvWatch, 3), List.of("720104", "720112", "720101"));
    }

    @Test
    public void orderLeftBeforeItsDetailsArriveIsDroppedQuietly() throws Exception {
        TabActivity tabs = (TabActivity) signInTo("shipper1", "pass5");
        ListView active = list(tabs, 0, R.id.lvActive, 14);
        // The row at position 0 is drawn by the adapter only so that the click has a view to pass.
        active.performItemClick(active.getAdapter().getView(0, null, active), 0, 0);
        // With requests() stopped, the detail screen is created, finished and destroyed before its
        // reply can arrive; starting them again and waiting for loading() to clear lets that late
        // reply land after the screen is gone.
        requests().stop();
        ActivityController<OptionDetailActivity> controller = Robolectric.buildActivity(OptionDetailActivity.class, shadowOf(tabs).getNextStartedActivity()).setup();
        controller.get().finish();
        controller.pause().stop().destroy();
        requests().start();
        waitUntil(() -> !loading());
    }

    @Test
    public void trackOpensAKnownWaybillAndRefusesBlankOrUnknown() throws Exception {
        TabActivity tabs = (TabActivity) signInTo("shipper1", "pass5");
        select(tabs, 3);
        EditText number = ((TextInputLayout) tabs.findViewById(R.id.tilTrackingNumberWrapper)).getEditText();

        // Text made only of spaces counts as blank, so "Required" shows at once; the unknown
        // number needs a server round trip, hence the wait.
        number.setText("  ");
        tabs.findViewById(R.id.btnTrack).performClick();
        assertEquals("Required", dialogMessage());

        number.setText("17650000999");
        tabs.findViewById(R.id.btnTrack).performClick();
        waitUntil(() -> "Tracking number not found".equals(dialogMessage()));

        number.setText("17650000112");
        tabs.findViewById(R.id.btnTrack).performClick();
        waitUntil(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        Activity order = startNext(tabs);
        waitUntil(() -> "720112".equals(((AppCompatActivity) order).getSupportActionBar().getTitle()));
        assertEquals("Recovered from airline", text(order.findViewById(R.id.tvOrderStatus)));
    }

    @Test
    public void contactShowsPhoneAndEmailAndStartsCallAndMail() throws Exception {
        // With CALL_PHONE granted, tapping the phone field is expected to start ACTION_CALL.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // A mail activity with a SENDTO filter for mailto is registered in the shadow package
        // manager, so the email intent has a handler to resolve to.
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, filter);

        TabActivity tabs = (TabActivity) signInTo("shipper1", "pass5");
        select(tabs, 4);
        EditText phone = ((TextInputLayout) tabs.findViewById(R.id.tilPhoneNumberWrapper)).getEditText();
        EditText email = ((TextInputLayout) tabs.findViewById(R.id.tilEmailWrapper)).getEditText();
        waitUntil(() -> "1-800-555-0199".equals(text(phone)));
        assertEquals("dispatch@example.com", text(email));

        phone.performClick();
        Intent call = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:1-800-555-0199", call.getDataString());
        email.performClick();
        Intent compose = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, compose.getAction());
        assertEquals("mailto:dispatch@example.com", compose.getDataString());
    }

    @Test
    public void mapPlacesTheShipmentsMarkerAndRefreshes() throws Exception {
        TabActivity tabs = (TabActivity) signInTo("shipper1", "pass5");
        ListView active = list(tabs, 0, R.id.lvActive, 14);
        // The pin on row 720117 opens the map for that shipment.
        row(active, "720117").findViewById(R.id.ivPin).performClick();
        Activity map = startNext(tabs);
        GoogleMap[] google = new GoogleMap[1];
        ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> google[0] = m);
        waitUntil(() -> google[0] != null && google[0].getMarkers().size() == 1);

        Marker marker = google[0].getMarkers().get(0);
        assertEquals(41.8781, marker.getPosition().latitude, 1e-9);
        assertEquals(-87.6298, marker.getPosition().longitude, 1e-9);
        assertEquals(R.drawable.car_pin, marker.getIcon().getResourceId());
        assertEquals(41.8781, google[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals("720117", ((AppCompatActivity) map).getSupportActionBar().getTitle());
        assertEquals("12/18/2026 08:40", text(map.findViewById(R.id.tvDate)));

        String agent = "d5e40000-0000-4000-8000-000000000004";
        // Signing in as agent1 and reporting a new position changes the data on the server; idling
        // 15 seconds of looper time lets the map refresh and move its single marker to latitude
        // 41.95.
        post("login", "{\"UserID\":\"agent1\",\"Password\":\"pass4\"}");
        assertEquals(200, get("geo_location/" + agent + "/41.95,-87.65/"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitUntil(() -> google[0].getMarkers().size() == 1 && google[0].getMarkers().get(0).getPosition().latitude == 41.95);
    }

    /** Taps the tab as a user does and waits for its list to hold the given number of rows. */
    private static ListView list(TabActivity tabs, int tab, int id, int count) {
        // The tab is selected first, then the test waits until the list holds exactly count rows.
        select(tabs, tab);
        ListView list = tabs.findViewById(id);
        waitUntil(() -> list.getCount() == count);
        return list;
    }

    private static void select(TabActivity tabs, int tab) {
        ((TabLayout) tabs.findViewById(R.id.tlID)).getTabAt(tab).select();
        // Idling runs the tab switch so that the tab's views exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity openRow(Activity from, ListView list, String orderNumber) throws Exception {
        List<String> rows = rows(list);
        // Each row whose text contains the order number is clicked with a freshly drawn row view,
        // and startNext then builds the screen that was started.
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).contains(orderNumber))
                list.performItemClick(row(list, orderNumber), i, i);
        Activity order = startNext(from);
        // A filled status field means the order's details have arrived.
        waitUntil(() -> text(order.findViewById(R.id.tvOrderStatus)).length() > 0);
        return order;
    }

    private static View row(ListView list, String orderNumber) {
        for (int i = 0; i < list.getCount(); i++) {
            // Rows come from the adapter and not from the list's children, so rows off screen are
            // found too.
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(orderNumber))
                return row;
        }
        throw new AssertionError("no row " + orderNumber);
    }

    private static void assertRows(ListView list, List<String> orderNumbers) {
        List<String> rows = rows(list);
        // Both the count and the order are checked; each row needs only to contain its order
        // number, since it also shows other fields.
        assertEquals(orderNumbers.size(), rows.size());
        for (int i = 0; i < rows.size(); i++)
            assertTrue(rows.get(i), rows.get(i).contains(orderNumbers.get(i)));
    }

    /** The texts that each row of the list shows, as its adapter draws it. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    private static String texts(View view) {
        // A hidden TextView adds nothing; groups are walked depth-first and non-empty parts are
        // joined with single spaces, so a row that shows "720104" and "Picked up" gives "720104
        // Picked up".
        if (view instanceof TextView)
            return view.getVisibility() == View.VISIBLE ? text(view) : "";
        List<String> parts = new ArrayList<>();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String part = texts(((ViewGroup) view).getChildAt(i));
            if (!part.isEmpty())
                parts.add(part);
        }
        return String.join(" ", parts);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String dialogMessage() {
        // Idling first lets any pending dialog appear; the result is null if there is no dialog or
        // it has no tvMessage.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View message = dialog == null ? null : dialog.findViewById(R.id.tvMessage);
        return message == null ? null : text(message);
    }

    private String watchList() {
        // The WatchList is returned as JSON text, so callers can test which GUIDs it contains; the
        // result is "" if the user is not found.
        for (JsonElement u : backend.state().getAsJsonArray("Users"))
            if (SHIPPER.equals(u.getAsJsonObject().get("UserGUID").getAsString()))
                return u.getAsJsonObject().get("WatchList").toString();
        return "";
    }
}
