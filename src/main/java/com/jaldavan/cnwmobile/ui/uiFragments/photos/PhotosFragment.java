/*
 * Shows the user's attached photos in an expandable grid and lets them add more from the camera
 * screen or the system picker, preview them in a swipeable dialog, or remove them. _gridData is
 * the one list shared by the grid adapter, the preview dialog and getPhotosData, so each add or
 * remove is followed by notifyDataSetChanged. Adding takes two steps: checkPermissions asks for
 * the needed permissions and then starts the camera screen (request 444) or the picker (request
 * 554). onActivityResult then turns the returned photos into grid entries at the front of the
 * list.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.photos;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.adapters.photos.PhotosGridViewAdapter;
import com.jaldavan.cnwmobile.adapters.photos.PreviewListAdapter;
import com.jaldavan.cnwmobile.common.ExifUtil;
import com.jaldavan.cnwmobile.common.FileTools;
import com.jaldavan.cnwmobile.datamodel.CameraData;
import com.jaldavan.cnwmobile.datamodel.PhotosData;
import com.jaldavan.cnwmobile.lib.Dimen;
import com.jaldavan.cnwmobile.lib.widget.ExpandableGridView;
import com.jaldavan.cnwmobile.managers.PermissionManager.Permission;
import com.jaldavan.cnwmobile.managers.PermissionManager.callbacks.OnCheckPermissionCompletedListener;
import com.jaldavan.cnwmobile.ui.BaseActivity;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.interfaces.OnActivityResultListener;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.camera.CameraType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PhotosFragment extends BaseFragment implements OnActivityResultListener {

    /**
     * These are the request codes given to the permission manager: one for the camera-plus-storage
     * set and one for the storage-only set.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 7;
    private static final int PERMISSION_REQUEST_EXTERNAL_STORAGE = 8;
    /**
     * Taps closer together than this many milliseconds are ignored, so a quick double tap opens
     * only one preview.
     */
    private final static long MIN_CLICK_INTERVAL = 1000;
    /**
     * Holds the elapsedRealtime of the last accepted tap, starting at zero.
     */
    private long _lastClickTime = 0;

    /**
     * Created in onViewCreated and handed to the adapter by reference, so other methods change the
     * grid by changing this list.
     */
    private ArrayList<PhotosData> _gridData;

    private ExpandableGridView _gridView;
    private PhotosGridViewAdapter _adapter;

    public static PhotosFragment newInstance() {
        return new PhotosFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_photos, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _gridData = new ArrayList<>();

        _gridView = view.findViewById(R.id.gvPhotos);
        // The adapter gets two item layouts and the live _gridData list rather than a copy.
        _adapter = new PhotosGridViewAdapter(getContext(), R.layout.photos_grid_item_layout, R.layout.photos_grid_camera_item_layout, _gridData);
        _gridView.setAdapter(_adapter);

        _gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                _gridView.requestFocus();
                // Example: a tap accepted at 5000 ms blocks a tap at 5600 (600 < 1000) but lets
                // one at 6100 through. Rejected taps do not move _lastClickTime.
                if (SystemClock.elapsedRealtime() - _lastClickTime < MIN_CLICK_INTERVAL) {
                    return;
                }
                _lastClickTime = SystemClock.elapsedRealtime();

                // subList over the full range is a view of the whole grid list, so the preview
                // pages through every photo and opens on the tapped one.
                showPreviewDialog(position, _gridData.subList(0, _gridData.size()));
            }
        });

        // A long press offers a menu to preview from this position or to remove this entry.
        // Returning true consumes the press, so no normal click follows it.
        _gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                PhotosData data = (PhotosData) parent.getAdapter().getItem(position);
                    PopupMenu popupMenu = new PopupMenu(getContext(), view);
                    popupMenu.inflate(R.menu.photos_opt_menu);
                    popupMenu.show();

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.action_preview:
                                    showPreviewDialog(position, _gridData.subList(0, _gridData.size()));
                                    break;
                                case R.id.action_remove:
                                    removeGridItem(position);
                                    break;
                            }
                            return true;
                        }
                    });
                return true;
            }
        });
    }

    /**
     * Deletes the photo file and the thumbnail file before dropping the entry and refreshing the
     * grid. position must be a valid index into _gridData.
     */
    private void removeGridItem(int position) {
        PhotosData data = _gridData.get(position);
        FileTools.deleteFile(data.PhotoFile);
        FileTools.deleteFile(data.ThumbnailFile);

        _gridData.remove(position);
        _adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {

        switch (requestCode) {
            // photos taken with the camera screen
            case 444:
                // data is null when no result intent came back, as when the camera screen closes
                // without any saved photo.
                if (data == null) return;
                // The TypeToken carries the generic list type, so Gson builds PhotosData objects
                // rather than untyped maps.
                Type type = new TypeToken<ArrayList<PhotosData>>() {
                }.getType();
                ArrayList<PhotosData> jsonRes = new Gson().fromJson(data.getExtras().getString("PHOTOS_DATA"), type);

                // The returned list is already newest first, and inserting it at index 0 keeps
                // that order ahead of older entries: grid [X] plus returned [B, A] gives [B, A,
                // X].
                _gridData.addAll(0, jsonRes);

                _adapter.notifyDataSetChanged();
                break;
            // images picked from the gallery
            case 554:
                if (data == null) return;
                // A single pick arrives through getData. A multiple pick, allowed by
                // EXTRA_ALLOW_MULTIPLE, arrives as ClipData instead.
                if (data.getData() != null) {
                    Uri fileUri = data.getData();

                    if (fileUri != null && validUploadFileType(fileUri)) {

                        // The bytes are read once and used for the EXIF orientation and for both
                        // saved files, following the same steps as the camera screen.
                        byte[] origImageBytes = FileTools.getByteFromUri(getContext(), fileUri);

                        int orientation = ExifUtil.getOrientation(origImageBytes);

                        File thumbnailFile = FileTools.saveSquareThumbnailFile(getContext(), BitmapFactory.decodeByteArray(origImageBytes,
                                0, origImageBytes.length), 160, 160, orientation);
                        File imageFile = FileTools.saveOriginFile(getContext(), BitmapFactory.decodeByteArray(origImageBytes,
                                0, origImageBytes.length), 600, 800, orientation);

                        // The entry is added only when both files were written; the false flag
                        // marks a gallery pick.
                        if (thumbnailFile != null && imageFile != null) {

                            PhotosData photo = new PhotosData(imageFile.getPath(), thumbnailFile.getPath(), false);

                            _gridData.add(0, photo);
                            _adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    if (data.getClipData() != null) {
                        ClipData clipData = data.getClipData();
                        // Each picked image goes to index 0, so picks [P, Q] end up as [Q, P]
                        // ahead of the older entries.
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            Uri fileUri = item.getUri();
                            if (fileUri != null && validUploadFileType(fileUri)) {

                                byte[] origImageBytes = FileTools.getByteFromUri(getContext(), fileUri);

                                int orientation = ExifUtil.getOrientation(origImageBytes);

                                File thumbnailFile = FileTools.saveSquareThumbnailFile(getContext(), BitmapFactory.decodeByteArray(origImageBytes,
                                        0, origImageBytes.length), 160, 160, orientation);
                                File imageFile = FileTools.saveOriginFile(getContext(), BitmapFactory.decodeByteArray(origImageBytes,
                                        0, origImageBytes.length), 600, 800, orientation);

                                if (thumbnailFile != null && imageFile != null) {
                                    PhotosData photo = new PhotosData(imageFile.getPath(), thumbnailFile.getPath(), false);
                                    _gridData.add(0, photo);
                                }
                            }
                        }
                        // One refresh after the loop covers every image added inside it.
                        _adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * Returns the grid list itself, so later changes to the grid show through it.
     */
    public List<PhotosData> getPhotosData() {
        return _gridData;
    }

    /**
     * Leaves the grid holding a single default-constructed PhotosData rather than empty. Unlike
     * removeGridItem, it deletes no files.
     */
    public void removePhotosData() {
        _gridData.clear();
        _gridData.add(new PhotosData());

        _adapter.notifyDataSetChanged();
    }

    /**
     * When both flags are true, only the camera path runs. Each path asks the permission manager
     * for its permission set and acts only if the listener reports it granted. The settings
     * callback sends the user to the app's system settings page.
     */
    public void checkPermissions(boolean permCamera, boolean permExternalStorage) {
        if (permCamera) {
            ((BaseActivity) getActivity()).getPermissionManager().checkPermissions(new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST_CAMERA, new OnCheckPermissionCompletedListener() {
                        @Override
                        public void onCheckPermissionCompleted(Permission permission) {

                            // The camera screen is started only when camera and storage are both
                            // granted, and its photos come back under request 444.
                            if (permission != null && permission.getPermCamera() && permission.getPermExternalStorage()) {
                                CameraData data = new CameraData(CameraType.Photo);
                                DetailActivity.startActivityForResult(getActivity(), PhotosCameraFragment.class, "",
                                        "PhotosCameraFragment", data, 444);
                            }
                        }

                        @Override
                        public void onPermissionSettings(Permission permission) {
                            openAppDetailInSettings();
                        }
                    });
        } else if (permExternalStorage) {

            ((BaseActivity) getActivity()).getPermissionManager().checkPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST_EXTERNAL_STORAGE, new OnCheckPermissionCompletedListener() {
                        @Override
                        public void onCheckPermissionCompleted(Permission permission) {

                            if (permission != null && permission.getPermExternalStorage()) {

                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                intent.setAction(Intent.ACTION_GET_CONTENT);

                                getActivity().startActivityForResult(Intent.createChooser(intent, getActivity().getString(R.string.RECENT_LIST_TITLE)),
                                        554);
                            }
                        }

                        @Override
                        public void onPermissionSettings(Permission permission) {
                            openAppDetailInSettings();
                        }
                    });
        }
    }

    /**
     * Opens a full-screen dialog that pages through data one photo per swipe, starting at
     * position.
     */
    private void showPreviewDialog(int position, List<PhotosData> data) {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.preview_layout);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();

        RecyclerView rvPreview = window.findViewById(R.id.rvPreview);
        rvPreview.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // PagerSnapHelper settles the horizontal list on a single item after each fling, which
        // gives page-like swiping.
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(rvPreview);

        PreviewListAdapter adapter = new PreviewListAdapter(getContext(), R.layout.preview_list_item_layout, data);
        rvPreview.setAdapter(adapter);

        // Jumps straight to the chosen photo without animating.
        rvPreview.scrollToPosition(position);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        changeStatusAndNavigationBarColor(window);

        // The window is set to fill the screen over a translucent white backdrop before the dialog
        // is shown.
        window.getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#CCffffff")));
        dialog.show();
    }

    /**
     * Opens the system details page for this app, where permissions can be granted by hand.
     * NEW_TASK runs it outside this task, and NO_HISTORY with EXCLUDE_FROM_RECENTS keeps it out of
     * the back stack and the recents list.
     */
    private void openAppDetailInSettings() {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    private void changeStatusAndNavigationBarColor(Window window) {
        // On API 23 and up, the status and navigation bars are drawn white with the light-bar
        // flags so their icons stay visible. Older versions keep their bar colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
            window.setNavigationBarColor(Color.WHITE);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    /**
     * Accepts a Uri only when its MIME type contains "image/". Content Uris ask the
     * ContentResolver, and file Uris map the path's extension. Any other scheme leaves the type
     * null and is rejected. Example: image/png passes, while video/mp4 and an unknown extension do
     * not.
     */
    private boolean validUploadFileType(Uri fileUri) {

        String mimeType = null;
        switch (fileUri.getScheme()) {
            case ContentResolver.SCHEME_CONTENT:
                ContentResolver contentResolver = getActivity().getContentResolver();
                // A MIME type such as "image/jpeg", not an extension.
                mimeType = contentResolver.getType(fileUri);
                break;
            case ContentResolver.SCHEME_FILE:
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        MimeTypeMap.getFileExtensionFromUrl(fileUri.getPath()));
                break;
        }

        if (mimeType != null && mimeType.contains("image/")) {
            return true;
        }


        return false;
    }

    /**
     * Offers a camera option and a gallery option. Each calls checkPermissions with the matching
     * flag and then closes the dialog.
     */
    private void showPhotosDialog(PhotosData item) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.photos_dialog_layout);
        Window window = dialog.getWindow();

        LinearLayout llCameraContainer = window.findViewById(R.id.llCameraContainer);
        llCameraContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissions(true, false);
                dialog.dismiss();
            }
        });
        LinearLayout llGalleryContainer = window.findViewById(R.id.llGalleryContainer);
        llGalleryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissions(false, true);
                dialog.dismiss();
            }
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        dialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The dialog spans the screen width less size_20 and is as tall as its content.
        dialog.getWindow().getAttributes().width = displayMetrics.widthPixels - Dimen.getInstance().size_20;

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
}
