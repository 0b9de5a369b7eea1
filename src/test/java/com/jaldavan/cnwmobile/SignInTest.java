package com.jaldavan.cnwmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.jaldavan.cnwmobile.ui.LoginActivity;
import com.jaldavan.cnwmobile.ui.NavigationActivity;
import com.jaldavan.cnwmobile.ui.TabActivity;
import com.jaldavan.cnwmobile.ui.uiFragments.task.TaskListFragment;

import org.junit.Test;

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
        Activity activity = signIn("driver1", "wrong");
        TextView message = activity.findViewById(R.id.tvInvalidMessage);
        waitUntil(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("Invalid user ID or password.", message.getText().toString());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void emptyFieldIsMarkedAndNothingIsSent() throws Exception {
        Activity activity = signIn("driver1", "");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivIncorrectPassword).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ivIncorrectLogin).getVisibility());
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tvInvalidMessage).getVisibility());
        assertTrue(backend.state().toString().indexOf("LastLogin") < 0);
    }
}
