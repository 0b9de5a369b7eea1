/*
 * Drives the drivers screen through Robolectric and checks both what it shows and what the
 * backend's JSON state holds. drivers() must run first: it signs in as driver1 and opens the
 * drawer entry, and the other helpers work on the activity it returns. rows() and popup() each
 * wait for the ListView to have children before reading or tapping them, because the list fills
 * only after loading. The create and delete tests compare the size or content of the backend's
 * Users array before and after, so a refused save can be seen to leave it unchanged.
 */
package com.jaldavan.cnwmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.jaldavan.cnwmobile.ui.uiFragments.drivers.DriversFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class DriversTest extends AppTest {

    /** Signs in as driver1 and opens the drawer's drivers item. */
    static Activity drivers() throws Exception {
        // The location permission is granted on the application shadow before signing in, so it is
        // already held when the signed-in activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Activity nav = signInTo("driver1", "pass1");
        VehicleTest.open(nav, R.id.nav_drivers, DriversFragment.class);
        return nav;
    }

    /** The rows the list shows once loaded: name, phone, e-mail and number of each. */
    static List<String> rows(Activity nav) {
        ListView list = nav.findViewById(R.id.lvDrivers);
        waitUntil(() -> list.getChildCount() > 0);
        List<String> rows = new ArrayList<>();
        // getChildCount counts only rows laid out as views, not every adapter item; each row
        // becomes name|phone|email|number, the form the assertions compare whole.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.tvName) + "|" + text(row, R.id.tvPhoneNumber) + "|" + text(row, R.id.tvEmail) + "|" + text(row, R.id.tvSTANumber));
        }
        return rows;
    }

    static String text(View view, int id) {
        // The cast and getText throw, failing the test, if the id is missing from the row or is
        // not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens the popup of the list's first row and taps one of its items. */
    static void popup(Activity nav, int item) {
        ListView list = nav.findViewById(R.id.lvDrivers);
        waitUntil(() -> list.getChildCount() > 0);
        // Always the first child, so the first driver in list order is the one acted on.
        list.getChildAt(0).findViewById(R.id.ivMenu).performClick();
        // The popup is found as the application's latest PopupWindow; item is a view id inside it:
        // tvItem1 opens the detail screen and tvItem2 deletes the driver.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    static void set(Activity a, int wrapper, String text) {
        ((TextInputLayout) a.findViewById(wrapper)).getEditText().setText(text);
    }

    @Test
    public void listShowsTheCompanysDrivers() throws Exception {
        // List equality also checks order, so the two seeded drivers must appear in this sequence.
        assertEquals(List.of("Sam Reyes|212-555-0102|sam.reyes@example.com|STA-10102",
                "Lee Chen|212-555-0103|lee.chen@example.com|STA-10103"), rows(drivers()));
    }

    @Test
    public void detailShowsTheRowsDriver() throws Exception {
        Activity nav = drivers();
        popup(nav, R.id.tvItem1);
        Activity detail = startNext(nav);
        assertEquals("Sam Reyes", ((TextInputLayout) detail.findViewById(R.id.tilNameWrapper)).getEditText().getText().toString());
        assertEquals("212-555-0102", ((TextInputLayout) detail.findViewById(R.id.tilPhoneNumberWrapper)).getEditText().getText().toString());
        assertEquals("sam.reyes@example.com", ((TextInputLayout) detail.findViewById(R.id.tilEmailWrapper)).getEditText().getText().toString());
        assertEquals("STA-10102", ((TextInputLayout) detail.findViewById(R.id.tilSTANumberWrapper)).getEditText().getText().toString());
    }

    @Test
    public void createAddsTheDriverToTheList() throws Exception {
        Activity nav = drivers();
        // Called only for its wait, so the list has loaded before the add button is tapped; the
        // rows it returns are ignored.
        rows(nav);
        nav.findViewById(R.id.faAddNewDriver).performClick();
        // Peeking leaves the intent queued, so startNext can still take it, while this copy keeps
        // request code 1 and the intent needed to deliver the result.
        ShadowActivity.IntentForResult started = shadowOf(nav).peekNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        Activity create = startNext(nav);
        // Counted before either save, so the later check can show that the refused save added no
        // user.
        int users = backend.state().getAsJsonArray("Users").size();

        // No name: the stand-in refuses, the screen shows its message and stays.
        set(create, R.id.tilPhoneNumberWrapper, "212-555-0199");
        set(create, R.id.tilEmailWrapper, "kim.park@example.com");
        create.findViewById(R.id.btnSave).performClick();
        waitUntil(() -> "Please enter the driver's name.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(create.isFinishing());
        assertEquals(users, backend.state().getAsJsonArray("Users").size());

        set(create, R.id.tilNameWrapper, "Kim Park");
        set(create, R.id.tilSTANumberWrapper, "STA-10199");
        create.findViewById(R.id.btnSave).performClick();
        waitUntil(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // The result goes back by hand with the original request intent, as the system would
        // deliver it on return, before the list is expected to show the new row.
        shadowOf(nav).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        // Three rows: the two seeded drivers plus the one just saved.
        waitUntil(() -> rows(nav).size() == 3);
        assertTrue(rows(nav).contains("Kim Park|212-555-0199|kim.park@example.com|STA-10199"));
    }

    @Test
    public void deleteFromThePopupRemovesTheDriver() throws Exception {
        Activity nav = drivers();
        popup(nav, R.id.tvItem2);
        waitUntil(() -> nav.getString(R.string.successfully_deleted_msg).equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> rows(nav).size() == 1);
        // The bar is escaped because split takes a regex and a bare bar would match the empty
        // string; field 0 is the name.
        assertEquals("Lee Chen", rows(nav).get(0).split("\\|")[0]);
        // Searches every user by FirstName; null means no user with the deleted driver's first
        // name is left.
        assertNull(backend.state().getAsJsonArray("Users").asList().stream()
                .filter(u -> "Sam".equals(u.getAsJsonObject().get("FirstName").getAsString())).findAny().orElse(null));
    }
}
