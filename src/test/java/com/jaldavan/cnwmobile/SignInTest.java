/*
 * Drives the sign-in screen end to end against the stub backend held by the shared test base. It
 * covers launching, signing in as each role, refused and incomplete sign-ins, and a few helpers
 * the form leans on. Each test starts from launch or the signIn and signInTo helpers, then polls
 * with waitUntil, because the login answer arrives asynchronously and is handled on the main
 * looper. Tests that need different data write a changed copy of the stub data file, then stop and
 * restart the backend on that copy before signing in; the new server is put back into the
 * inherited backend field.
 */
package com.jaldavan.cnwmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jaldavan.cnwmobile.datamodel.LoginData;
import com.jaldavan.cnwmobile.lib.DataCach;
import com.jaldavan.cnwmobile.lib.Dimen;
import com.jaldavan.cnwmobile.lib.UIUtils;
import com.jaldavan.cnwmobile.lib.widget.Highlighter;
import com.jaldavan.cnwmobile.managers.LoginManager;
import com.jaldavan.cnwmobile.ui.LoginActivity;
import com.jaldavan.cnwmobile.ui.NavigationActivity;
import com.jaldavan.cnwmobile.ui.TabActivity;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.task.TaskListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import backend.BackendServer;

public class SignInTest extends AppTest {

    @Test
    public void launcherOpensTheSignInForm() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof LoginActivity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.etLogin).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.etPassword).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSignIn).getVisibility());
    }

    @Test
    public void driverReachesTheTaskList() throws Exception {
        // driver1 lands on NavigationActivity, but the task list fragment is attached later. The
        // test therefore waits for it before comparing the action bar title.
        Activity next = signInTo("driver1", "pass1");
        assertTrue(next instanceof NavigationActivity);
        NavigationActivity navigation = (NavigationActivity) next;
        waitUntil(() -> navigation.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof TaskListFragment);
        assertEquals(next.getString(R.string.nav_title_task_list), navigation.getSupportActionBar().getTitle());
    }

    @Test
    public void shipperReachesTheTabs() throws Exception {
        assertTrue(signInTo("shipper1", "pass5") instanceof TabActivity);
    }

    @Test
    public void wrongPasswordShowsTheBackendsMessage() throws Exception {
        // The backend's rejection text is shown as-is and no next activity is started. The message
        // only becomes visible after the asynchronous round trip, hence the wait.
        Activity activity = signIn("driver1", "wrong");
        TextView message = activity.findViewById(R.id.tvInvalidMessage);
        waitUntil(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("Invalid user ID or password.", message.getText().toString());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void emptyFieldIsMarkedAndNothingIsSent() throws Exception {
        // With an empty password the form refuses locally: only the password marker is shown and
        // the login marker stays GONE.
        Activity activity = signIn("driver1", "");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivIncorrectPassword).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ivIncorrectLogin).getVisibility());
        // Sleeping, then idling the main looper, gives any answer to a sent request a chance to
        // arrive. The message then still being INVISIBLE and the backend state lacking LastLogin
        // show that no request went out.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tvInvalidMessage).getVisibility());
        assertTrue(backend.state().toString().indexOf("LastLogin") < 0);
    }

    @Test
    public void userWithoutApplicationIdStaysOnTheForm() throws Exception {
        Path data = Files.createTempFile("data", ".json");
        // Drops the first ApplicationID entry equal to PLVEND from a copy of the stub data.
        // driver1 then signs in far enough to be cached, yet no next screen starts and the form
        // does not finish.
        Files.writeString(data, Files.readString(Path.of("stubs/backend/data.json")).replaceFirst("\"ApplicationID\":\"PLVEND\",", ""));
        backend.stop();
        backend = BackendServer.start(18089, data.toString());
        Activity activity = signIn("driver1", "pass1");
        // The cached USER_ID marks that the login answer was handled, so the no-navigation checks
        // that follow are not made too early.
        waitUntil(() -> "driver1".equals(DataCach.getString("USER_ID")));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void formNoticesTheKeyboardAndTheBaseHelpersTakeAnEmptyForm() throws Exception {
        Activity activity = launch();
        // The first fragment held by the launcher's fragment manager is taken to be the sign-in
        // form.
        BaseFragment form = (BaseFragment) ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0);
        Field shown = BaseFragment.class.getDeclaredField("_softKeyboardShown");
        shown.setAccessible(true);
        View root = activity.getWindow().getDecorView();
        int height = root.getHeight();
        // Grows the decor view by 500 px, then returns it to its first height, dispatching a
        // global layout after each change. The private flag must be true after the growth and
        // false after the return.
        for (int extra : new int[] {500, 0}) {
            root.layout(0, 0, root.getWidth(), height + extra);
            root.getViewTreeObserver().dispatchOnGlobalLayout();
            assertEquals(extra > 0, shown.get(form));
        }

        // no view has focus: hiding the keyboard does nothing; an empty field stays refused
        assertNull(activity.getCurrentFocus());
        BaseFragment.hideSoftKeyboard(activity);
        EditText login = activity.findViewById(R.id.etLogin);
        // Sets the field's tag under its own id to false. The two identical calls on the empty
        // field must both return false, so repeating the call does not change the answer.
        login.setTag(R.id.etLogin, false);
        assertFalse(BaseFragment.validateIfNeeded(login, R.id.etLogin));
        assertFalse(BaseFragment.validateIfNeeded(login, R.id.etLogin));
    }

    @Test
    public void asyncLoginPostsTheFormAndKeepsTheUser() throws Exception {
        // Calls the login manager directly with a prebuilt LoginData, bypassing the form. The test
        // passes once the manager holds the user GUID from the backend's answer.
        LoginManager.getInstance().login(launch(), new LoginData("CO1", "driver1", "pass1", "PLVEND", ""));
        waitUntil(() -> "d5e40000-0000-4000-8000-000000000001".equals(LoginManager.getUserData_GUID()));
    }

    @Test
    public void workerLoaderCachedNumberPixelsAndReenabledButton() throws Exception {
        Activity activity = launch();
        // showLoader and hideLoader are called off the main thread. After join, idling the main
        // looper runs whatever they posted, and the latest dialog must end up not showing.
        Thread worker = new Thread(() -> {
            UIUtils.showLoader(activity);
            UIUtils.hideLoader();
        });
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The value is stored as the text "12" and getInt parses it back to 12.
        DataCach.setData("count", "12");
        assertEquals(Integer.valueOf(12), DataCach.getInt("count"));

        Resources res = activity.getResources();
        // pixelToDp divides by density: at density 2.0, 30 px gives 15 dp, and at 1.0 it stays 30,
        // within a tolerance of 0.01.
        assertEquals(30 / res.getDisplayMetrics().density, Dimen.pixelToDp(res, 30), 0.01f);

        // Disabling and then re-enabling a button whose background is a Highlighter must leave
        // that drawable at full alpha, 255.
        Highlighter background = new Highlighter(new ColorDrawable(Color.RED));
        Button button = new Button(activity);
        button.setBackground(background);
        button.setEnabled(false);
        button.setEnabled(true);
        assertEquals(255, background.getAlpha());
    }
}
