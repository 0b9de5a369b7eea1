/*
 * Tests vehicle check-out and return through the navigation drawer, comparing what the screens
 * show with the first entry of the backend's Vehicles array. The static helpers open drawer items,
 * read vehicle names, set and read wrapped text fields and pick a row from a level field's popup
 * list, and are visible to the rest of the package. pickVan signs in, opens the vehicle list,
 * checks its two names and taps the first; checkOutVan builds on it by filling the form and
 * confirming, and returns the navigation screen once VehicleCheckedFragment shows. The remaining
 * tests cover the return, a blank odometer and a van taken by another user, and a return answered
 * after its form was destroyed.
 */
package com.jaldavan.cnwmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.jaldavan.cnwmobile.lib.DataCach;
import com.jaldavan.cnwmobile.lib.widget.OgmaDialog;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.NavigationActivity;
import com.jaldavan.cnwmobile.ui.uiFragments.vehicle.VehicleCheckedFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.vehicle.VehicleListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class VehicleTest extends AppTest {

    /**
     * GUID of the vehicle sent in the direct check-out post of the refusal test.
     */
    static final String VAN = "0e1c0000-0000-4000-8000-000000000001";

    /** Taps a drawer item of the navigation activity and waits for its fragment. */
    static Fragment open(Activity nav, int item, Class<?> type) {
        ((NavigationView) nav.findViewById(R.id.navigation_drawer)).getMenu().performIdentifierAction(item, 0);
        // Waits until the container holds a fragment of the asked class, then returns that
        // fragment.
        waitUntil(() -> type.isInstance(((NavigationActivity) nav).getSupportFragmentManager().findFragmentById(R.id.fragment_container)));
        return ((NavigationActivity) nav).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The vehicle names the list shows, once loaded. */
    static List<String> vehicles(Activity nav) {
        ListView list = nav.findViewById(R.id.lvVehicle);
        // Waits for the load; an empty list would leave the wait running.
        waitUntil(() -> list.getAdapter().getCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvName)).getText().toString());
        return names;
    }

    /**
     * The id must be a TextInputLayout wrapper; the text goes into its EditText.
     */
    static void set(Activity a, int wrapper, String text) {
        ((TextInputLayout) a.findViewById(wrapper)).getEditText().setText(text);
    }

    static String text(Activity a, int wrapper) {
        return ((TextInputLayout) a.findViewById(wrapper)).getEditText().getText().toString();
    }

    /** Opens a level field's popup list with a tap and picks a row. */
    static void level(Activity a, int wrapper, int row) {
        EditText field = ((TextInputLayout) a.findViewById(wrapper)).getEditText();
        long t = SystemClock.uptimeMillis();
        // The tap is one ACTION_UP touch event at 0,0 rather than performClick; the popup it opens
        // is found as the application's latest ListPopupWindow.
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(row);
    }

    /** Signs in as driver1, opens the vehicle item and picks Van 12 from the list; returns the pick screen. */
    Activity pickVan() throws Exception {
        // Granted before sign-in so the screens can read a location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Activity nav = signInTo("driver1", "pass1");
        open(nav, R.id.nav_vehicle, VehicleListFragment.class);
        List<String> names = vehicles(nav);
        // The order matters: the click below at position 0 picks Van 12.
        assertEquals(List.of("Van 12", "Box truck 3"), names);
        ListView list = nav.findViewById(R.id.lvVehicle);
        list.performItemClick(null, 0, 0);
        return startNext(nav);
    }

    /** Fills and confirms the pick form; returns the vehicle screen it leads to. */
    Activity checkOutVan() throws Exception {
        Activity pick = pickVan();
        assertEquals("Van 12", ((TextView) pick.findViewById(R.id.tvVehicleName)).getText().toString());
        set(pick, R.id.tilOdometerWrapper, "48500");
        // Fuel row 2 shows "1/2" and is stored as FuelLevelOut 3; oil row 4 shows the full level.
        level(pick, R.id.tilFuelLevelWrapper, 2);
        level(pick, R.id.tilOilLevelWrapper, 4);
        set(pick, R.id.tilDamageNoteWrapper, "Dent on rear door");
        pick.findViewById(R.id.cbSafetyCheck).performClick();
        pick.findViewById(R.id.btnPick).performClick();
        // Confirming starts the next screen once the check-out is answered; the pick form finishes
        // meanwhile.
        waitUntil(() -> shadowOf(pick).peekNextStartedActivity() != null);
        assertTrue(pick.isFinishing());
        Activity nav = startNext(pick);
        // The checked-out view is the sign the check-out was accepted.
        waitUntil(() -> ((NavigationActivity) nav).getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof VehicleCheckedFragment);
        return nav;
    }

    @Test
    public void checkOutShowsTheCheckedOutVehicle() throws Exception {
        Activity nav = checkOutVan();
        assertEquals("Van 12", ((TextView) nav.findViewById(R.id.tvVehicleName)).getText().toString());
        assertEquals("NY-4821K", ((TextView) nav.findViewById(R.id.tvVehicleLicenseNumber)).getText().toString());
        assertEquals("48500", text(nav, R.id.tilOdometerWrapper));
        assertEquals("1/2", text(nav, R.id.tilFuelLevelWrapper));
        assertEquals(nav.getString(R.string.level_full), text(nav, R.id.tilOilLevelWrapper));
        assertEquals("Dent on rear door", text(nav, R.id.tilDamageNoteWrapper));
        assertTrue(((CheckBox) nav.findViewById(R.id.cbSafetyCheck)).isChecked());
        assertFalse(((CheckBox) nav.findViewById(R.id.cbDolly)).isChecked());
        // The van is the first vehicle in backend state.
        JsonObject van = backend.state().getAsJsonArray("Vehicles").get(0).getAsJsonObject();
        assertEquals("d5e40000-0000-4000-8000-000000000001", van.get("CheckedOutBy").getAsString());
        assertEquals(48500, van.getAsJsonObject("CheckOut").get("OdometerOut").getAsInt());
        // A stored level is one more than the popup row: row 2 gives 3 here, and row 1 gives 2 on
        // return.
        assertEquals(3, van.getAsJsonObject("CheckOut").get("FuelLevelOut").getAsInt());
    }

    @Test
    public void returnShowsTheListWithTheVehicleAgain() throws Exception {
        Activity nav = checkOutVan();
        nav.findViewById(R.id.btnReturn).performClick();
        Activity ret = startNext(nav);
        assertEquals("Van 12", ((TextView) ret.findViewById(R.id.tvVehicleName)).getText().toString());
        set(ret, R.id.tilOdometerWrapper, "48620");
        // Row 1 is expected to be stored as FuelLevelIn 2.
        level(ret, R.id.tilFuelLevelWrapper, 1);
        ret.findViewById(R.id.btnReturn).performClick();
        waitUntil(() -> shadowOf(ret).peekNextStartedActivity() != null);
        Activity list = startNext(ret);
        waitUntil(() -> ((NavigationActivity) list).getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof VehicleListFragment);
        assertTrue(vehicles(list).contains("Van 12"));
        JsonObject van = backend.state().getAsJsonArray("Vehicles").get(0).getAsJsonObject();
        // A return removes CheckedOutBy from the stored vehicle.
        assertFalse(van.has("CheckedOutBy"));
        assertEquals(48620, van.getAsJsonObject("CheckIn").get("OdometerIn").getAsInt());
        assertEquals(2, van.getAsJsonObject("CheckIn").get("FuelLevelIn").getAsInt());
    }

    @Test
    public void refusedCheckOutsPostNothing() throws Exception {
        Activity pick = pickVan();
        level(pick, R.id.tilFuelLevelWrapper, 2);
        level(pick, R.id.tilOilLevelWrapper, 4);

        // An empty odometer: the form's own message, nothing sent.
        pick.findViewById(R.id.btnPick).performClick();
        assertEquals(pick.getString(R.string.msg_blank), ((TextInputLayout) pick.findViewById(R.id.tilOdometerWrapper)).getError().toString());
        // Gives any request time to run, then drains the main looper, so a navigation it caused
        // would show before the nulls are asserted.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(pick).peekNextStartedActivity());
        assertFalse(backend.state().getAsJsonArray("Vehicles").get(0).getAsJsonObject().has("CheckedOutBy"));

        // Meanwhile driver3 takes the van: the stand-in refuses it with its message, nothing is kept.
        post("login", "{\"UserID\":\"driver3\",\"Password\":\"pass3\"}");
        post("vehicle_check_out", "{\"UserGUID\":\"d5e40000-0000-4000-8000-000000000003\",\"VehicleGUID\":\"" + VAN + "\"}");
        set(pick, R.id.tilOdometerWrapper, "48500");
        pick.findViewById(R.id.btnPick).performClick();
        // The refusal shows as an OgmaDialog, whose tvMessage carries the backend's text.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof OgmaDialog);
        assertEquals("Vehicle Van 12 is already checked out.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());
        assertNull(shadowOf(pick).peekNextStartedActivity());
        // No vehicle is cached after a refused check-out.
        assertNull(DataCach.getString("vehicle_guid"));
        // The backend still holds the check-out from the direct post above.
        assertEquals("d5e40000-0000-4000-8000-000000000003", backend.state().getAsJsonArray("Vehicles").get(0).getAsJsonObject().get("CheckedOutBy").getAsString());
    }

    @Test
    public void returnAnsweredAfterTheFormIsLeftStillFreesTheVehicle() throws Exception {
        Activity nav = checkOutVan();
        nav.findViewById(R.id.btnReturn).performClick();
        // The controller is kept so the form can be driven through destroy.
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, shadowOf(nav).getNextStartedActivity()).setup();
        Activity ret = controller.get();
        set(ret, R.id.tilOdometerWrapper, "48620");
        level(ret, R.id.tilFuelLevelWrapper, 1);
        // Requests are stopped before the click and started again after the form is destroyed, so
        // the return's reply can only arrive once the form is gone.
        requests().stop();
        ret.findViewById(R.id.btnReturn).performClick();
        ret.finish();
        controller.pause().stop().destroy();
        requests().start();
        // The cleared vehicle_guid cache entry is the sign that the late reply was still handled.
        waitUntil(() -> DataCach.getString("vehicle_guid") == null);
        // A destroyed form must not navigate anywhere.
        assertNull(shadowOf(ret).peekNextStartedActivity());
        assertEquals(48620, backend.state().getAsJsonArray("Vehicles").get(0).getAsJsonObject().getAsJsonObject("CheckIn").get("OdometerIn").getAsInt());
    }
}
