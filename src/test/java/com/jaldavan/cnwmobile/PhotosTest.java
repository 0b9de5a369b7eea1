/*
 * Tests the task screen's photo flow (camera capture, gallery pick, preview and removal), the
 * camera's controls and video saving, and the ExifUtil and FileTools helpers. The static helpers
 * chain: openTask signs in and opens the task row with a given EntityGUID, openCamera goes from
 * that task screen to a camera ready to shoot, and pick hands a generated JPEG back as the
 * chooser's result. saved() counts the files in the app's external Pictures directory, where each
 * photo adds two, the picture and its thumbnail, and removal takes both away. posted() reads what
 * the backend stored for a task once the task screen sent it.
 */
package com.jaldavan.cnwmobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.jaldavan.cnwmobile.common.ExifUtil;
import com.jaldavan.cnwmobile.common.FileTools;
import com.jaldavan.cnwmobile.datamodel.TaskListItemData;
import com.jaldavan.cnwmobile.lib.camera.CameraView;
import com.jaldavan.cnwmobile.lib.camera.Facing;
import com.jaldavan.cnwmobile.lib.camera.Flash;
import com.jaldavan.cnwmobile.lib.camera.Grid;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.uiFragments.camera.CameraFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Base64;

public class PhotosTest extends AppTest {
    /**
     * EntityGUID of the task every task-screen test opens and whose posted data posted() looks up.
     */
    private static final String TRANSREC = "7a5c0000-0000-4000-8000-000000000008";

    @Test
    public void photoTakenWithTheCameraShowsAndGoesOutWithThePost() throws Exception {
        Activity task = openTask(TRANSREC);
        Activity camera = openCamera(task);
        camera.findViewById(R.id.take_picture).performClick();
        waitUntil(() -> camera.findViewById(R.id.take_picture_done).getVisibility() == View.VISIBLE);
        camera.findViewById(R.id.take_picture_done).performClick();
        // After the picture is accepted, back finishes the camera; its result is then delivered by
        // hand with the camera's own intent.
        camera.onBackPressed();
        assertTrue(camera.isFinishing());
        shadowOf(task).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        GridView grid = task.findViewById(R.id.gvPhotos);
        assertEquals(1, grid.getCount());
        // Two files for one photo: the picture and its thumbnail.
        assertEquals(2, saved());
        waitUntil(() -> thumbnailShown(grid));

        // This button sends the task, and the screen finishes once the post is done.
        task.findViewById(R.id.btnRecoverOnlyBase).performClick();
        waitUntil(task::isFinishing);
        JsonArray photos = posted(TRANSREC).getAsJsonObject().getAsJsonArray("Photos");
        assertEquals(1, photos.size());
        // The MIME decoder accepts Base64 split across lines.
        byte[] jpeg = Base64.getMimeDecoder().decode(photos.get(0).getAsString());
        // Byte 0 is taken as the low half and byte 1 as the high half, so the check needs byte 0
        // to be 0xFF and byte 1 0xD8.
        assertEquals(0xD8FF, (jpeg[1] & 0xFF) << 8 | (jpeg[0] & 0xFF));
    }

    @Test
    public void imagePickedInTheGalleryShowsInTheGrid() throws Exception {
        Activity task = openTask(TRANSREC);
        pick(task);
        GridView grid = task.findViewById(R.id.gvPhotos);
        assertEquals(1, grid.getCount());
        waitUntil(() -> thumbnailShown(grid));
    }

    @Test
    public void tapPreviewsAndLongPressRemoves() throws Exception {
        Activity task = openTask(TRANSREC);
        pick(task);
        GridView grid = task.findViewById(R.id.gvPhotos);
        waitUntil(() -> grid.getChildCount() == 1);
        // the grid ignores taps within a second of the last; the test clock starts near 0
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Tapping the only cell opens the preview dialog.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        RecyclerView pages = preview.findViewById(R.id.rvPreview);
        // The page's image loads after the dialog shows, so this waits for a drawable.
        waitUntil(() -> pages.getChildCount() == 1
                && ((ImageView) pages.getChildAt(0).findViewById(R.id.ivPreview)).getDrawable() != null);
        preview.dismiss();

        assertEquals(2, saved());
        // The long-click listener is called directly; it opens a PopupMenu with preview and remove
        // items.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(menu.getMenu().findItem(R.id.action_preview));
        // Choosing remove empties the grid and deletes both the picture and its thumbnail.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_remove));
        assertEquals(0, grid.getCount());
        assertEquals(0, saved());
    }

    @Test
    public void cameraControlsSwitchAndShowTheirState() throws Exception {
        Activity camera = openCamera(openTask(TRANSREC));
        CameraView view = camera.findViewById(R.id.camera);
        ImageView flash = camera.findViewById(R.id.camera_flash);
        ImageView grid = camera.findViewById(R.id.camera_grid);
        int[] flashIcons = {R.drawable.ic_flash_on, R.drawable.ic_flash_auto, R.drawable.ic_flash_off, R.drawable.ic_flash_on};
        Flash[] flashes = {Flash.ON, Flash.AUTO, Flash.OFF, Flash.ON};
        // Each tap moves the flash one step: ON, AUTO, OFF, then ON again, so the cycle has three
        // states and wraps.
        for (int i = 0; i < flashes.length; i++) {
            flash.performClick();
            assertEquals(flashes[i], view.getFlash());
            assertEquals(flashIcons[i], icon(flash));
        }
        // The grid button toggles between a 3x3 grid and none, each with its own icon.
        grid.performClick();
        assertEquals(Grid.DRAW_3X3, view.getGrid());
        assertEquals(R.drawable.ic_camera_grid, icon(grid));
        grid.performClick();
        assertEquals(Grid.OFF, view.getGrid());
        assertEquals(R.drawable.ic_camera_grid_off, icon(grid));

        View cover = camera.findViewById(R.id.flContainer);
        // During a switch the cover is shown, and it is gone again once the new camera runs.
        camera.findViewById(R.id.camera_switch).performClick();
        assertEquals(View.VISIBLE, cover.getVisibility());
        waitUntil(() -> cover.getVisibility() == View.GONE);
        assertEquals(Facing.FRONT, view.getFacing());
        // The front camera disables the flash and shows its gray icon; switching back restores
        // both.
        assertFalse(flash.isEnabled());
        assertEquals(R.drawable.ic_flash_on_gray, icon(flash));
        camera.findViewById(R.id.camera_switch).performClick();
        waitUntil(() -> cover.getVisibility() == View.GONE);
        assertEquals(Facing.BACK, view.getFacing());
        assertTrue(flash.isEnabled());
        assertEquals(R.drawable.ic_flash_on, icon(flash));
        // After two switches the camera is still running.
        assertTrue(view.isStarted());
    }

    @Test
    public void videoConfirmedIsSavedAndLeavingWhileRecordingEndsIt() throws Exception {
        // The camera fragment is chosen by class name, and the JSON extra asks for video.
        Intent intent = new Intent(context(), DetailActivity.class).putExtra("~FRAGMENT_CLASS_NAME~", CameraFragment.class.getName())
                .putExtra(DetailActivity.EXTRA_DATA_KEY, "{\"CameraType\":\"Video\"}");
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        Activity camera = controller.get();
        record(camera);
        camera.findViewById(R.id.take_video_finish).performClick();
        // the device has written the recording to the file that the camera names
        Files.write(new File(context().getFilesDir(), "video.mp4").toPath(), new byte[] {1, 2, 3});
        shadowOf(Looper.getMainLooper()).idle();
        // Done copies the recording into the external Movies directory: exactly one file with the
        // same three bytes, and the screen stays open.
        camera.findViewById(R.id.take_video_done).performClick();
        File[] movies = context().getExternalFilesDir(Environment.DIRECTORY_MOVIES).listFiles();
        assertEquals(1, movies.length);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(movies[0].toPath()));
        assertFalse(camera.isFinishing());

        // the recording timer ticks on after the screen is gone, until the deferred finish
        Throwable[] thrown = {null};
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Errors thrown on other threads are caught here instead of ending the run; the previous
        // handler is restored even if a step fails.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        try {
            record(camera);
            // The screen is destroyed mid-recording, and the sleep and idle let the timer tick
            // after that.
            controller.pause().stop().destroy();
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertNull(thrown[0]);
    }

    @Test
    public void exifOrientationAndSavedPictureSizes() throws Exception {
        // ExifUtil: degrees from the orientation tag; none, or no JPEG at all, is 0
        File jpeg = jpegFile(40, 20);
        // A JPEG without an orientation tag and bytes that are no JPEG both give 0.
        assertEquals(0, ExifUtil.getOrientation(Files.readAllBytes(jpeg.toPath())));
        assertEquals(0, ExifUtil.getOrientation("not a picture".getBytes()));
        String[] tags = {"1", "6", "3", "8"};
        int[] degrees = {0, 90, 180, 270};
        // Each pass rewrites the tag in the same file: tag 1 gives 0, 6 gives 90, 3 gives 180 and
        // 8 gives 270.
        for (int i = 0; i < tags.length; i++) {
            ExifInterface exif = new ExifInterface(jpeg.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, tags[i]);
            exif.saveAttributes();
            assertEquals(degrees[i], ExifUtil.getOrientation(Files.readAllBytes(jpeg.toPath())));
        }

        // FileTools: square thumbnails; pictures turned upright and bounded by 600x800, smaller ones kept
        assertSize(160, 160, FileTools.saveSquareThumbnailFile(context(), Bitmap.createBitmap(400, 300, Bitmap.Config.RGB_565), 160, 160, 90));
        assertSize(160, 160, FileTools.saveSquareThumbnailFile(context(), Bitmap.createBitmap(100, 150, Bitmap.Config.RGB_565), 160, 160, 0));
        // 200x100 turned 90 degrees is 100x200, within 600x800, so it is kept at that size.
        assertSize(100, 200, FileTools.saveOriginFile(context(), Bitmap.createBitmap(200, 100, Bitmap.Config.RGB_565), 600, 800, 90));
        // 1500x2000 scales by 0.4 to 600x800; 2000x1500 is width-bound at 600, giving 600x450;
        // turned 270 degrees it is 1500x2000 and again 600x800.
        assertSize(600, 800, FileTools.saveOriginFile(context(), Bitmap.createBitmap(1500, 2000, Bitmap.Config.RGB_565), 600, 800, 0));
        assertSize(600, 450, FileTools.saveOriginFile(context(), Bitmap.createBitmap(2000, 1500, Bitmap.Config.RGB_565), 600, 800, 0));
        assertSize(600, 800, FileTools.saveOriginFile(context(), Bitmap.createBitmap(2000, 1500, Bitmap.Config.RGB_565), 600, 800, 270));
    }

    /** Signs driver1 in, taps the task list's row of the task and returns the task screen. */
    static Activity openTask(String entityGuid) throws Exception {
        // All four permissions are granted before sign-in, so the task and camera screens already
        // hold them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity navigation = signInTo("driver1", "pass1");
        waitUntil(() -> navigation.findViewById(R.id.lvTask) != null && ((ListView) navigation.findViewById(R.id.lvTask)).getCount() > 0);
        ListView list = navigation.findViewById(R.id.lvTask);
        // Rows are matched by EntityGUID from the adapter's items, not by what the row shows.
        for (int i = 0; i < list.getCount(); i++)
            if (entityGuid.equals(((TaskListItemData) list.getItemAtPosition(i)).EntityGUID))
                list.performItemClick(null, i, i);
        Activity task = startNext(navigation);
        // The task screen counts as ready once its photo grid exists and the latest dialog is
        // closed.
        waitUntil(() -> task.findViewById(R.id.gvPhotos) != null && !ShadowDialog.getLatestDialog().isShowing());
        return task;
    }

    /** Taps the camera button of the task screen and opens the camera screen, ready to shoot. */
    static Activity openCamera(Activity task) throws Exception {
        task.findViewById(R.id.fabCamera).performClick();
        Activity camera = startNext(task);
        // The cover hides the preview until the camera is running; GONE means ready to shoot.
        waitUntil(() -> camera.findViewById(R.id.flContainer).getVisibility() == View.GONE);
        return camera;
    }

    /** Starts a recording on the open camera screen and waits for its timer to run. */
    static void record(Activity camera) {
        waitUntil(() -> camera.findViewById(R.id.flContainer).getVisibility() == View.GONE);
        camera.findViewById(R.id.take_video).performClick();
        // take_video_finish becomes clickable once the recording timer runs.
        waitUntil(() -> camera.findViewById(R.id.take_video_finish).isClickable());
    }

    /** Taps the gallery button and hands back a JPEG file made here, as the chooser would. */
    static void pick(Activity task) throws Exception {
        task.findViewById(R.id.fabFile).performClick();
        // The chooser intent is taken off the queue; without the jpg to image/jpeg mapping the
        // returned file would have no MIME type.
        Intent chooser = shadowOf(task).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        shadowOf(task).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpegFile(300, 200))));
    }

    static File jpegFile(int width, int height) throws Exception {
        // A new temp file in the cache dir, so repeated calls never overwrite each other.
        File file = File.createTempFile("picked", ".jpg", context().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank ARGB_8888 bitmap of the given size, written as JPEG at quality 90.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static boolean thumbnailShown(GridView grid) {
        // The thumbnail loads after the cell exists, so this needs exactly one cell and a drawable
        // in it.
        return grid.getChildCount() == 1 && ((ImageView) grid.getChildAt(0).findViewById(R.id.ivGridItemImage)).getDrawable() != null;
    }

    /** The pictures the app has saved: each photo and its thumbnail. */
    static int saved() {
        // Counts every entry in the directory; it starts with none, so 2 means one picture and one
        // thumbnail.
        return context().getExternalFilesDir(Environment.DIRECTORY_PICTURES).list().length;
    }

    static int icon(ImageView view) {
        // The resource id the drawable was created from, so icons are compared by resource.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static void assertSize(int width, int height, File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, without loading pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // Compared as one WxH string, so a failure shows both sizes together.
        assertEquals(width + "x" + height, options.outWidth + "x" + options.outHeight);
    }

    private JsonElement posted(String taskGuid) {
        // Searches the backend's Tasks by EntityGUID and returns its Posted field, or null if no
        // task matches.
        for (JsonElement t : backend.state().getAsJsonArray("Tasks"))
            if (taskGuid.equals(t.getAsJsonObject().get("EntityGUID").getAsString()))
                return t.getAsJsonObject().get("Posted");
        return null;
    }
}
