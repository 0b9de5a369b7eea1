/*
 * Covers the signature screen opened from a task's signature field. It checks refusing a name
 * without strokes, accepting a signature drawn with synthetic touch events, reopening with the
 * saved values, and how the landscape detail host routes calls to its fragment. openSignature
 * clicks the field, takes the next started activity through startNext, and waits until the pad
 * view exists, so later lookups on the returned activity find an inflated layout.
 */
package com.jaldavan.cnwmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.textfield.TextInputLayout;
import com.jaldavan.cnwmobile.ui.DetailLandscapeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SignatureTest extends AppTest {

    @Test
    public void signatureWithANameGoesBackToTheTaskScreen() throws Exception {
        // The task screen opens through PhotosTest's helper. The signature field only becomes
        // enabled once the task has loaded, hence the wait.
        Activity task = PhotosTest.openTask("7a5c0000-0000-4000-8000-000000000003");
        TextInputLayout signature = task.findViewById(R.id.tilSignatureWrapper);
        waitUntil(signature::isEnabled);
        Activity pad = openSignature(task, signature);
        ((TextInputLayout) pad.findViewById(R.id.tilNameWrapper)).getEditText().setText(" Ann Lee ");
        pad.findViewById(R.id.btnDone).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage);
        assertEquals(pad.getString(R.string.no_signature_msg), message.getText().toString());
        assertFalse(pad.isFinishing());

        SignaturePad view = pad.findViewById(R.id.signature_pad);
        long now = SystemClock.uptimeMillis();
        // Five events, 20 ms apart, trace a line from (20,20); at i = 4 the point is (20 + 120, 20
        // + 60) = (140,80), giving the pad a non-empty stroke.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, actions[i], 20 + 30 * i, 20 + 15 * i, 0));
        pad.findViewById(R.id.btnDone).performClick();
        assertTrue(pad.isFinishing());
        // The name handed back to the task field is trimmed of its surrounding spaces.
        assertEquals("Ann Lee", signature.getEditText().getText().toString());

        // opened again, the screen shows the name and the signature handed back
        pad = openSignature(task, signature);
        assertEquals("Ann Lee", ((TextInputLayout) pad.findViewById(R.id.tilNameWrapper)).getEditText().getText().toString());
        SignaturePad again = pad.findViewById(R.id.signature_pad);
        // The stored signature may be drawn back onto the pad after layout, so the test polls
        // until the pad is non-empty.
        waitUntil(() -> !again.isEmpty());

        // the screen, opened with no payload, reads none; a second such screen opened on top and
        // closed leaves this one talking to its own fragment
        DetailLandscapeActivity landscape = (DetailLandscapeActivity) pad;
        Fragment own = landscape.getSupportFragmentManager().findFragmentById(R.id.fragment_detail_container);
        assertNull(DetailLandscapeActivity.getExtraDataFromIntent(String.class, own));
        // A second landscape screen is started over this one and driven through its whole
        // lifecycle to destroy. communicate on the first screen must still reach its own fragment,
        // which hides that fragment's menu.
        DetailLandscapeActivity.startActivity(pad, new Fragment(), "", "Other");
        Robolectric.buildActivity(DetailLandscapeActivity.class, shadowOf(pad).getNextStartedActivity()).setup().pause().stop().destroy();
        landscape.communicate("setMenuVisibility", false);
        assertFalse(own.isMenuVisible());
    }

    private static Activity openSignature(Activity task, TextInputLayout signature) throws Exception {
        signature.getEditText().performClick();
        Activity pad = startNext(task);
        waitUntil(() -> pad.findViewById(R.id.signature_pad) != null);
        return pad;
    }
}
