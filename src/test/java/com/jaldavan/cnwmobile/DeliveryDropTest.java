/*
 * Drives the delivery and drop task screens end to end against the backend server. Each test
 * grants location, signs in as driver1, opens the first task-list row of the wanted type, works
 * the form and then reads the backend's record of that task through task(). openTask stores the
 * navigation activity's controller in nav, which list() and assertLeavesTheList read, so it must
 * run first in every test. The proof-of-delivery page dialog is found by its order-number view,
 * and all waiting runs the main looper through waitUntil or idleMs, so late answers and posted
 * work are delivered.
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
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.jaldavan.cnwmobile.datamodel.TaskListItemData;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.NavigationActivity;
import com.jaldavan.cnwmobile.ui.uiFragments.task.delivery.DeliveryFragment;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;

import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import backend.BackendServer;

public class DeliveryDropTest extends AppTest {
    /**
     * EntityGUIDs of the delivery and drop records in the backend data; task() matches them
     * against each task's EntityGUID.
     */
    private static final String DELIVER = "7a5c0000-0000-4000-8000-000000000012";
    private static final String DROP = "7a5c0000-0000-4000-8000-000000000005";
    /**
     * Set by openTask and kept for the whole test, so assertLeavesTheList can pause and resume the
     * same navigation activity and later steps can start items from its list.
     */
    private ActivityController<NavigationActivity> nav;

    @Test
    public void deliverySignedPostsTheProofOfDelivery() throws Exception {
        Activity delivery = openTask("DELIVER");
        EditText signature = ((TextInputLayout) delivery.findViewById(R.id.tilSignatureWrapper)).getEditText();
        // The tap is only made once the field is enabled; waitUntil keeps running the looper until
        // then.
        waitUntil(() -> signature.isEnabled());
        signature.performClick();
        // The tap started the signing screen; startNext builds it from the delivery activity's
        // last started intent.
        Activity signing = startNext(delivery);
        ((TextInputLayout) signing.findViewById(R.id.tilNameWrapper)).getEditText().setText("Dana Park");
        // Gives the pad a real stroke before Done, as a finger would.
        draw(signing.findViewById(R.id.signature_pad));
        signing.findViewById(R.id.btnDone).performClick();
        // Done finishes the signing screen at once, but the page dialog only appears on the
        // delivery screen after the looper has run.
        assertTrue(signing.isFinishing());
        waitUntil(() -> pageDialog() != null);
        Dialog page = pageDialog();
        assertEquals("720113", text(page, R.id.tvOrderNumber));
        assertTrue(text(page, R.id.tvDelivery).startsWith("Midtown Imaging"));
        assertEquals("Dana Park", text(page, R.id.tvName));
        page.findViewById(R.id.btnOK).performClick();
        // A photo picked from the gallery goes out with the delivery.
        delivery.findViewById(R.id.fabFile).performClick();
        // The picker is started for a result; its intent is kept so the answer below is matched to
        // that request.
        Intent pick = shadowOf(delivery).getNextStartedActivityForResult().intent;
        File photo = new File(delivery.getCacheDir(), "parcel.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 120 x 90 JPEG is written, so the picked file has content to send.
            Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registers the jpg extension with Robolectric's MIME map, so looking up the picked file's
        // type gives image/jpeg.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        // Hands the file's URI back as the picker's answer.
        shadowOf(delivery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        delivery.findViewById(R.id.btnDone).performClick();
        waitUntil(() -> delivery.isFinishing());
        // The backend keeps what the app posted under Posted on the task's record; the PODForm
        // value holds a one-page PDF.
        JsonObject posted = task(DELIVER).getAsJsonObject("Posted");
        assertEquals("Dana Park", posted.get("Signature").getAsString());
        assertEquals(1, posted.getAsJsonArray("Photos").size());
        assertEquals(1, BackendServer.pdfPages(posted.get("PODForm").getAsString()));
        assertLeavesTheList("DELIVER");
    }

    @Test
    public void deliveryWithoutSignatureOrPagePostsNothing() throws Exception {
        Activity delivery = openTask("DELIVER");
        EditText signature = ((TextInputLayout) delivery.findViewById(R.id.tilSignatureWrapper)).getEditText();
        waitUntil(() -> signature.isEnabled());
        // Done before any signature must send nothing.
        delivery.findViewById(R.id.btnDone).performClick();
        // Signed, but the page dialog is backed out of: no PDF is written, so Done still sends nothing.
        Bitmap sign = Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888);
        // Calls the signature callback directly with a blank 200 x 80 bitmap, skipping the signing
        // screen.
        deliveryFragment(delivery).onRootSignatureListener("Dana Park", sign, sign);
        waitUntil(() -> pageDialog() != null);
        // Dismissing, rather than tapping OK, leaves no PDF written.
        pageDialog().dismiss();
        delivery.findViewById(R.id.btnDone).performClick();
        // Half a second of looper time gives any request the chance to go out before the checks
        // that none did.
        idleMs(500);
        assertFalse(delivery.isFinishing());
        assertTrue(task(DELIVER).get("Open").getAsBoolean());
        assertFalse(task(DELIVER).has("Posted"));
    }

    @Test
    public void unwritablePdfSendsNothingAndARestoredScreenSendsThePdf() throws Exception {
        Activity delivery = openTask("DELIVER");
        waitUntil(() -> ((TextInputLayout) delivery.findViewById(R.id.tilSignatureWrapper)).isEnabled());
        // A folder holds the PDF's name, so the PDF can't be written: nothing is sent.
        File pdf = new File(delivery.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "SignaturePODForm.pdf");
        // Making SignaturePODForm.pdf/x turns the PDF's path into a folder, so writing the file
        // fails.
        assertTrue(new File(pdf, "x").mkdirs());
        Bitmap sign = Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888);
        deliveryFragment(delivery).onRootSignatureListener("Dana Park", sign, sign);
        waitUntil(() -> pageDialog() != null);
        pageDialog().findViewById(R.id.btnOK).performClick();
        delivery.findViewById(R.id.btnDone).performClick();
        idleMs(500);
        assertFalse(task(DELIVER).has("Posted"));
        // Written once the folder is gone; the screen is then made anew from its saved state.
        assertTrue(new File(pdf, "x").delete() && pdf.delete());
        deliveryFragment(delivery).onRootSignatureListener("Dana Park", sign, sign);
        waitUntil(() -> pageDialog() != null);
        pageDialog().findViewById(R.id.btnOK).performClick();
        Bundle state = new Bundle();
        // The delivery screen's saved state is captured after the PDF has been written.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(delivery, state);
        // A new DetailActivity, built from the same intent and the saved bundle, must send the PDF
        // written before the save.
        Activity restored = Robolectric.buildActivity(DetailActivity.class, delivery.getIntent()).setup(state).get();
        waitUntil(() -> ((TextInputLayout) restored.findViewById(R.id.tilSignatureWrapper)).isEnabled());
        restored.findViewById(R.id.btnDone).performClick();
        waitUntil(restored::isFinishing);
        assertEquals(1, BackendServer.pdfPages(task(DELIVER).getAsJsonObject("Posted").get("PODForm").getAsString()));
    }

    /** Native graphics, so that the page is really drawn. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void proofOfDeliveryPageIsFittedToA4() throws Exception {
        Activity delivery = openTask("DELIVER");
        waitUntil(() -> ((TextInputLayout) delivery.findViewById(R.id.tilSignatureWrapper)).isEnabled());
        Bitmap sign = Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888);
        deliveryFragment(delivery).onRootSignatureListener("Dana Park", sign, sign);
        waitUntil(() -> pageDialog() != null);
        View document = pageDialog().findViewById(R.id.llSignatureDocument);
        // The document view is fitted into a 1240 x 1754 page keeping its ratio and centred; the
        // page is then stretched to the PDF page: its width and 20 points less than its height.
        float scale = Math.min(1240f / document.getWidth(), 1754f / document.getHeight());
        float width = document.getWidth() * scale * 595 / 1240, height = document.getHeight() * scale * 822 / 1754;
        pageDialog().findViewById(R.id.btnOK).performClick();
        PdfReader pdf = new PdfReader(new File(delivery.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "SignaturePODForm.pdf").getPath());
        assertEquals(1, pdf.getNumberOfPages());
        // The PDF page is A4 in points, 595 x 842, while the drawn image is 822 high, 20 points
        // less.
        assertEquals(595, pdf.getPageSize(1).getWidth(), 0.5);
        assertEquals(842, pdf.getPageSize(1).getHeight(), 0.5);
        PdfDictionary images = pdf.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        // Takes the page's first XObject and reads its raw stream, which is decoded below as a
        // JPEG.
        byte[] jpeg = PdfReader.getStreamBytesRaw((PRStream) PdfReader.getPdfObject(images.get(images.getKeys().iterator().next())));
        Bitmap page = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(595, page.getWidth());
        assertEquals(822, page.getHeight());
        // OR-ing 0x0f0f0f fills the low bits of each colour channel, so a near-white corner left
        // by JPEG compression, such as 0xFFF8F8F8, still equals Color.WHITE.
        assertEquals(Color.WHITE, page.getPixel(0, 0) | 0x0f0f0f);
        // The printed text lies inside the fitted, centred area and fills most of its height.
        int left = 595, right = 0, top = 822, bottom = 0;
        for (int y = 0; y < 822; y++)
            for (int x = 0; x < 595; x++)
                if (Color.red(page.getPixel(x, y)) < 128) {
                    left = Math.min(left, x); right = Math.max(right, x);
                    top = Math.min(top, y); bottom = Math.max(bottom, y);
                }
        // The box must fit within the centred fitted area, with one pixel of slack for rounding on
        // each side.
        assertTrue(left >= (595 - width) / 2 - 1 && right <= (595 + width) / 2 + 1);
        assertTrue(top >= (822 - height) / 2 - 1 && bottom <= (822 + height) / 2 + 1);
        assertTrue(bottom - top > height * 0.8);
    }

    @Test
    public void dropPostsTheWaybillAndBagWeights() throws Exception {
        Activity drop = openTask("DROP");
        // The bag rows only show once the drop record has loaded.
        waitUntil(() -> drop.findViewById(R.id.rlBag1Weight).getVisibility() == View.VISIBLE);
        EditText waybill = ((TextInputLayout) drop.findViewById(R.id.tilWaybillNumberWrapper)).getEditText();
        long t = SystemClock.uptimeMillis();
        // A lift near the field's right end, 2 px from its edge, is what starts the scanner for a
        // result.
        waybill.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, waybill.getWidth() - 2, 10, 0));
        Intent scan = shadowOf(drop).getNextStartedActivityForResult().intent;
        // The scan intent opens another DetailActivity, which is built directly rather than
        // through startNext.
        Activity scanner = Robolectric.buildActivity(DetailActivity.class, scan).setup().get();
        ((TextInputLayout) scanner.findViewById(R.id.tilScanningNumberWrapper)).getEditText().setText("00612345712");
        scanner.findViewById(R.id.btnDone).performClick();
        assertTrue(scanner.isFinishing());
        // The scanner's result intent is handed back to the drop screen, which fills the waybill
        // field.
        shadowOf(drop).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("00612345712", waybill.getText().toString());
        // The number is edited after the scan, so the posted value must be the typed one, not the
        // scanned one.
        waybill.setText("00612345723");
        drop.findViewById(R.id.btnDone).performClick();
        waitUntil(() -> drop.isFinishing());
        JsonObject posted = task(DROP).getAsJsonObject("Posted");
        assertEquals("00612345723", posted.get("WaybillNumber").getAsString());
        // Bag1_GUID comes from the backend data; the weights are the ones the form was filled
        // with.
        assertEquals("ba900000-0000-4000-8000-000000000001", posted.get("Bag1_GUID").getAsString());
        assertEquals("18.5", posted.get("Bag1_Weight").getAsString());
        assertEquals("12.5", posted.get("Bag2_Weight").getAsString());
        assertEquals("LB", posted.get("WeightUOM").getAsString());
        assertLeavesTheList("DROP");
    }

    @Test
    public void dropFormShowsPresentBagsAndRefusesABadWaybill() throws Exception {
        Activity drop = openTask("DROP");
        waitUntil(() -> drop.findViewById(R.id.rlBag1Weight).getVisibility() == View.VISIBLE);
        assertEquals("18.5", ((TextInputLayout) drop.findViewById(R.id.tilBag1WeightWrapper)).getEditText().getText().toString());
        assertEquals("12.5", ((TextInputLayout) drop.findViewById(R.id.tilBag2WeightWrapper)).getEditText().getText().toString());
        assertEquals("LB", ((TextView) drop.findViewById(R.id.tvBag2WeightUOM)).getText().toString());
        // Only bags present on the record get a visible row.
        assertEquals(View.GONE, drop.findViewById(R.id.rlBag3Weight).getVisibility());
        assertEquals(View.GONE, drop.findViewById(R.id.rlBag15Weight).getVisibility());
        assertEquals("720104: 2 pcs, 31.0 LB to Delta Cargo JFK", ((TextInputLayout) drop.findViewById(R.id.tilSummaryWrapper)).getEditText().getText().toString());
        TextInputLayout waybill = drop.findViewById(R.id.tilWaybillNumberWrapper);
        drop.findViewById(R.id.btnDone).performClick();
        // getError returns a CharSequence, so String.valueOf turns it, or null, into text for
        // comparing.
        assertEquals(drop.getString(R.string.msg_blank), String.valueOf(waybill.getError()));
        // A letter in the number makes it refused with invalid_number_msg, and nothing is posted.
        waybill.getEditText().setText("0061234A");
        drop.findViewById(R.id.btnDone).performClick();
        assertEquals(drop.getString(R.string.invalid_number_msg), String.valueOf(waybill.getError()));
        idleMs(500);
        assertFalse(drop.isFinishing());
        assertFalse(task(DROP).has("Posted"));
    }

    /** The drop screen is left before its record comes; the late failure crashes nothing. */
    @Test
    public void dropLeftBeforeItsRecordFailsCrashesNothing() throws Exception {
        Activity first = openTask("DROP");
        waitUntil(() -> first.findViewById(R.id.rlBag1Weight).getVisibility() == View.VISIBLE);
        Dialog loader;
        // try-with-resources closes the silent socket as the block ends, after the drop screen is
        // destroyed, so its pending request fails only then.
        try (ServerSocket silent = silentBackend()) {
            int p = row(list(), "DROP");
            // The same DROP row is tapped again, so a second drop screen asks for its record while
            // nothing answers.
            list().performItemClick(list().getAdapter().getView(p, null, list()), p, p);
            ActivityController<DetailActivity> drop = Robolectric.buildActivity(DetailActivity.class, shadowOf(nav.get()).getNextStartedActivity()).setup();
            // The latest dialog is the loader shown while that record is requested.
            loader = ShadowDialog.getLatestDialog();
            assertTrue(loader.isShowing());
            drop.pause().stop().destroy();
        }
        // The failure arrives once the socket has closed; the test passes if the loader goes away
        // and nothing throws.
        waitUntil(() -> !loader.isShowing());
    }

    private Activity openTask(String type) throws Exception {
        // Granted before sign-in, so the task list does not stop at a location permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity signIn = signIn("driver1", "pass1");
        waitUntil(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        nav = Robolectric.buildActivity(NavigationActivity.class, shadowOf(signIn).getNextStartedActivity()).setup();
        // Waits for the task list to load a row of the wanted type.
        waitUntil(() -> row(list(), type) >= 0);
        ListView list = list();
        int p = row(list, type);
        // The row's view is taken from the adapter, as a tap would give it to the click listener.
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
        return startNext(nav.get());
    }

    private void assertLeavesTheList(String type) {
        // Pausing and resuming makes the list load again from the backend.
        nav.pause().resume();
        // getCount() > 0 requires the list to have reloaded, so an empty list does not count as
        // the task having left.
        waitUntil(() -> list().getCount() > 0 && row(list(), type) < 0);
    }

    private ListView list() {
        return nav.get().findViewById(R.id.lvTask);
    }

    /**
     * Returns the first index whose TaskType equals type, or -1 when the list is null or has no
     * such row.
     */
    private static int row(ListView list, String type) {
        for (int i = 0; list != null && i < list.getCount(); i++)
            if (type.equals(((TaskListItemData) list.getItemAtPosition(i)).TaskType))
                return i;
        return -1;
    }

    /**
     * Returns null when no task has that EntityGUID.
     */
    private JsonObject task(String guid) {
        for (com.google.gson.JsonElement t : backend.state().getAsJsonArray("Tasks"))
            if (guid.equals(t.getAsJsonObject().get("EntityGUID").getAsString()))
                return t.getAsJsonObject();
        return null;
    }

    private static Dialog pageDialog() {
        // The page dialog is the shown dialog that holds tvOrderNumber.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.tvOrderNumber) != null)
                return d;
        return null;
    }

    private static DeliveryFragment deliveryFragment(Activity activity) {
        // Looked up by the tag the fragment is added under.
        return (DeliveryFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("DeliveryFragment");
    }

    /** Lets the app's requests and posted work run for the given time. */
    private static void idleMs(long ms) {
        // The wait is wall-clock time, while waitUntil runs the looper in 10 ms steps.
        long end = System.currentTimeMillis() + ms;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A stroke across the pad, as a finger draws it. */
    private static void draw(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // Each step moves 15 px right and 6 px down, so step 10 reaches (170, 80), where the lift
        // happens.
        for (int i = 1; i <= 10; i++)
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 20 + i * 15, 20 + i * 6, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 170, 80, 0));
    }
}

