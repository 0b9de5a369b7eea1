/*
 * Checks the navigation drawer and the screens it opens, sign-out, expired logins, password
 * changes and the language setting. Tests sign in through the sign-in form against the backend
 * server, tap drawer items through the menu's performIdentifierAction, and wait until the fragment
 * container holds the expected fragment and no progress dialog is showing. Password changes and
 * sign-out are checked against the backend's state and its HTTP answers. forgetStarts clears the
 * activities started so far, so the next activity looked at is the one the step under test
 * started.
 */
package com.jaldavan.cnwmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.jaldavan.cnwmobile.core.AppContext;
import com.jaldavan.cnwmobile.managers.LoginManager;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.LoginActivity;
import com.jaldavan.cnwmobile.ui.NavigationActivity;
import com.jaldavan.cnwmobile.ui.uiFragments.changepassword.CreatePasswordFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.drivers.DriversFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.profile.ProfileFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.settings.SettingsFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.task.TaskListFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.vehicle.VehicleListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


public class DrawerTest extends AppTest {
    /**
     * Id used in the backend's tasklist and logout paths for the driver1 account.
     */
    private static final String DRIVER1 = "d5e40000-0000-4000-8000-000000000001";

    @Test
    public void drawerItemsShowTheirScreensAndTitles() throws Exception {
        NavigationActivity nav = (NavigationActivity) signInTo("driver1", "pass1");
        waitUntil(() -> screen(nav) instanceof TaskListFragment);
        Fragment taskList = screen(nav);
        // The three arrays run in step: item i must show title i and a fragment of class
        // screens[i].
        int[] items = {R.id.nav_vehicle, R.id.nav_drivers, R.id.nav_profile, R.id.nav_settings, R.id.nav_task_list};
        int[] titles = {R.string.nav_title_vehicle, R.string.nav_title_drivers, R.string.nav_title_profile,
                R.string.nav_title_settings, R.string.nav_title_task_list};
        Class<?>[] screens = {VehicleListFragment.class, DriversFragment.class, ProfileFragment.class,
                SettingsFragment.class, TaskListFragment.class};
        for (int i = 0; i < items.length; i++) {
            Class<?> screen = screens[i];
            tap(nav, items[i]);
            // The wait also needs the loader gone, so the next tap does not land while a screen is
            // still loading.
            waitUntil(() -> screen.isInstance(screen(nav)) && !loading());
            assertEquals(nav.getString(titles[i]), nav.getSupportActionBar().getTitle());
            assertTrue(menu(nav).findItem(items[i]).isChecked());
        }
        // isFragmentReplace: choosing the screen already shown keeps it instead of rebuilding it.
        Fragment shown = screen(nav);
        tap(nav, R.id.nav_task_list);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // Same instance, not just the same class, shows the fragment was not rebuilt.
        assertSame(shown, screen(nav));
        // The task list shown now was built after going round the drawer, so it differs from the
        // first one.
        assertTrue(shown != taskList);

        assertTrue(menu(nav).findItem(R.id.nav_drivers).isVisible());
        // agent1 gets no Drivers item while Profile stays visible.
        NavigationActivity agent = (NavigationActivity) signInAgain("agent1", "pass4");
        assertFalse(menu(agent).findItem(R.id.nav_drivers).isVisible());
        assertTrue(menu(agent).findItem(R.id.nav_profile).isVisible());
    }

    @Test
    public void itemPickedJustBeforeLeavingShowsOnReturn() throws Exception {
        Activity signIn = signIn("driver1", "pass1");
        waitUntil(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class, shadowOf(signIn).getNextStartedActivity()).setup();
        NavigationActivity nav = controller.get();
        waitUntil(() -> screen(nav) instanceof TaskListFragment && !loading());
        tap(nav, R.id.nav_profile);
        // Pausing, saving and stopping right after the tap, before the looper runs, leaves the
        // screen change pending while the activity is stopped.
        controller.pause().saveInstanceState(new Bundle()).stop();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        controller.restart().resume();
        waitUntil(() -> screen(nav) instanceof ProfileFragment);
    }

    @Test
    public void profileShowsTheSignedInUser() throws Exception {
        NavigationActivity nav = (NavigationActivity) signInTo("agent1", "pass4");
        tap(nav, R.id.nav_profile);
        waitUntil(() -> screen(nav) instanceof ProfileFragment);
        int[] fields = {R.id.tilFirstNameWrapper, R.id.tilLastNameWrapper, R.id.tilTimezoneWrapper,
                R.id.tilSizeWrapper, R.id.tilWeightWrapper, R.id.tilCourierTypeWrapper};
        // Values expected from agent1's record in the backend data.
        String[] values = {"Alex", "Morgan", "Central Standard Time", "IN", "LB", "AGENT"};
        for (int i = 0; i < fields.length; i++)
            assertEquals(values[i], ((TextInputLayout) nav.findViewById(fields[i])).getEditText().getText().toString());
    }

    @Test
    public void passwordChangeIsForcedAfterSignInAndChecksTheForm() throws Exception {
        Activity form = signInTo("driver2", "pass2");
        // driver2's sign-in opens the change-password form instead of the navigation activity.
        assertTrue(form instanceof DetailActivity);
        assertEquals(form.getString(R.string.expired_password_title), ((AppCompatActivity) form).getSupportActionBar().getTitle());
        TextInputLayout password = form.findViewById(R.id.tilNewPasswordWrapper);
        TextInputLayout again = form.findViewById(R.id.tilRetypePasswordWrapper);

        // A blank password gets msg_blank, abc1234 gets msg_password, abcd1234 passes, and then
        // the retyped field is checked for blank and for a mismatch.
        save(form, " ", "x");
        assertEquals(form.getString(R.string.msg_blank), password.getError());
        save(form, "abc1234", "abc1234");
        assertEquals(form.getString(R.string.msg_password), password.getError());
        save(form, "abcd1234", " ");
        assertNull(password.getError());
        assertEquals(form.getString(R.string.msg_blank), again.getError());
        save(form, "abcd1234", "abcd1235");
        assertEquals(form.getString(R.string.msg_password_match), again.getError());
        // Gives any request time to go out; then no screen has opened and the backend password is
        // unchanged.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(form).peekNextStartedActivity());
        assertEquals("pass2", user(1, "Password"));

        // The trailing space is accepted, and the stored password is abcd1234 without it.
        save(form, "abcd1234 ", "abcd1234");
        waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(form.getString(R.string.password_updeted_successfully_msg), ShadowToast.getTextOfLatestToast());
        NavigationActivity nav = (NavigationActivity) startNext(form);
        waitUntil(() -> screen(nav) instanceof TaskListFragment);
        assertEquals("abcd1234", user(1, "Password"));

        forgetStarts();
        // The old password is now refused with the backend's message, while the new one signs in.
        Activity refused = signIn("driver2", "pass2");
        TextView message = refused.findViewById(R.id.tvInvalidMessage);
        waitUntil(() -> message.getText().length() > 0);
        assertEquals("Invalid user ID or password.", message.getText().toString());
        assertTrue(signInAgain("driver2", "abcd1234") instanceof NavigationActivity);
    }

    @Test
    public void profileButtonChangesThePassword() throws Exception {
        NavigationActivity nav = (NavigationActivity) signInTo("driver1", "pass1");
        tap(nav, R.id.nav_profile);
        waitUntil(() -> screen(nav) instanceof ProfileFragment);
        forgetStarts();
        nav.findViewById(R.id.btnChangePassword).performClick();
        Activity form = startNext(nav);
        assertTrue(((DetailActivity) form).getSupportFragmentManager().getFragments().get(0) instanceof CreatePasswordFragment);
        // From the profile the form saves, shows the same toast and opens no next screen.
        save(form, "secret99", "secret99");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(form.getString(R.string.password_updeted_successfully_msg), ShadowToast.getTextOfLatestToast());
        assertEquals("secret99", user(0, "Password"));
        assertNull(shadowOf(form).peekNextStartedActivity());
    }

    @Test
    public void signOutLogsOutAndOpensSignIn() throws Exception {
        NavigationActivity nav = (NavigationActivity) signInTo("driver1", "pass1");
        waitUntil(() -> screen(nav) instanceof TaskListFragment && !loading());
        forgetStarts();
        // A 200 here and a 401 after sign-out show the sign-out reached the backend.
        assertEquals(200, get("tasklist/" + DRIVER1));
        tap(nav, R.id.nav_sign_out);
        waitUntil(() -> shadowOf(nav).peekNextStartedActivity() != null);
        assertTrue(startNext(nav) instanceof LoginActivity);
        assertTrue(nav.isFinishing());
        assertFalse(LoginManager.getIsLoggedIn());
        assertEquals(401, get("tasklist/" + DRIVER1));
    }

    @Test
    public void settingsSwitchesTheLanguageAndStoresIt() throws Exception {
        NavigationActivity nav = (NavigationActivity) signInTo("driver1", "pass1");
        tap(nav, R.id.nav_settings);
        waitUntil(() -> screen(nav) instanceof SettingsFragment);
        // 0 is View.VISIBLE.
        assertEquals(0, nav.findViewById(R.id.selected_english).getVisibility());
        // Picking Chinese makes a new navigation activity; AppContext's current activity is that
        // new one.
        nav.findViewById(R.id.llChina).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NavigationActivity chinese = (NavigationActivity) AppContext.getLoadedInstance().getCurrentActivity();
        waitUntil(() -> screen(chinese) instanceof SettingsFragment);
        assertTrue(chinese != nav);
        assertEquals("设置", chinese.getSupportActionBar().getTitle());
        assertEquals("任务列表", menu(chinese).findItem(R.id.nav_task_list).getTitle().toString());
        assertEquals(0, chinese.findViewById(R.id.selected_chinese).getVisibility());
        // The choice is stored under LANGUAGE_LOCALE_DATA in the app's preference file.
        assertEquals("zh", prefs().getString("LANGUAGE_LOCALE_DATA", null));
    }

    /** The application of a next start, with the language that Settings stored before. */
    public static class ChineseStored extends AppContext {
        @Override
        public void onCreate() {
            // Written before super.onCreate, with commit rather than apply, so the stored language
            // is already there while the application starts.
            getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                    .putString("LANGUAGE_LOCALE_DATA", "zh").commit();
            super.onCreate();
        }
    }

    @Test
    @Config(application = ChineseStored.class)
    public void storedLanguageIsAppliedAtTheNextStart() throws Exception {
        Activity signIn = launch();
        // The sign-in button's Chinese text shows the stored language was applied at start.
        assertEquals("登录", ((TextView) signIn.findViewById(R.id.btnSignIn)).getText().toString());
    }

    @Test
    public void expiredLoginRetriesWhileSignedInElseOpensSignIn() throws Exception {
        NavigationActivity nav = (NavigationActivity) signInTo("driver1", "pass1");
        waitUntil(() -> screen(nav) instanceof TaskListFragment && !loading());
        forgetStarts();
        get("logout/" + DRIVER1 + "/");
        tap(nav, R.id.nav_vehicle);
        // The first dialog that is not a ProgressDialog is the expired-login message.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage);
        assertEquals("Your login has expired. Please sign in again.", message.getText().toString());
        assertFalse(loading());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // With the user info cleared, the same failure opens the sign-in screen instead of the
        // message.
        LoginManager.setUserInfoData(null);
        tap(nav, R.id.nav_drivers);
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(startNext(nav) instanceof LoginActivity);
        assertFalse(loading());
    }

    /**
     * Forgets the activities started so far, such as the location permission request that the
     * task list makes, so that the next one started can be looked at.
     */
    private static void forgetStarts() {
        // Clears the application's list of started activities.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private static Activity signInAgain(String login, String password) throws Exception {
        // Clears earlier starts first, because signInTo waits for any started activity and would
        // take a stale one.
        forgetStarts();
        return signInTo(login, password);
    }

    private static Fragment screen(NavigationActivity nav) {
        // The fragment container holds the screen the drawer chose.
        return nav.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static android.view.Menu menu(NavigationActivity nav) {
        return ((NavigationView) nav.findViewById(R.id.navigation_drawer)).getMenu();
    }

    /** Taps a drawer item. */
    private static void tap(NavigationActivity nav, int item) {
        // Acts as a tap on the drawer item with that id.
        menu(nav).performIdentifierAction(item, 0);
    }

    /** Fills the change-password form and taps Save. */
    private static void save(Activity form, String password, String again) {
        ((TextInputLayout) form.findViewById(R.id.tilNewPasswordWrapper)).getEditText().setText(password);
        ((TextInputLayout) form.findViewById(R.id.tilRetypePasswordWrapper)).getEditText().setText(again);
        // Both fields are set before Save, so each check sees the pair.
        form.findViewById(R.id.btnSave).performClick();
    }

    private String user(int index, String field) {
        // Index into the backend's Users array; the tests read index 0 after driver1's change and
        // 1 after driver2's.
        return backend.state().getAsJsonArray("Users").get(index).getAsJsonObject().get(field).getAsString();
    }

    private static android.content.SharedPreferences prefs() {
        // The same preference file that ChineseStored writes.
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }
}
