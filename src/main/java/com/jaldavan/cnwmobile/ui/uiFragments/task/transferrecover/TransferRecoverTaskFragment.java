/*
 * Shows one transfer/recover task: its manifest, recover-from location, piece count, weight and
 * either a single deliver-to location or a tappable list of shipments, plus a child photos
 * fragment for attachments. On every resume it loads the task from TaskManager by the intent's
 * EntityGUID and pushes the result into the views through loadControlValue. Three buttons post the
 * task back with a recover-type code ("R", "A", or "T" after a yes/no dialog), bundling photos as
 * Base64 strings. A successful update closes the activity; a failed load also closes it, while a
 * failed update leaves the screen open.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.task.transferrecover;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.android.volley.VolleyError;
import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.adapters.task.Recover.RecoverAlertListAdapter;
import com.jaldavan.cnwmobile.common.Callback;
import com.jaldavan.cnwmobile.common.FileTools;
import com.jaldavan.cnwmobile.datamodel.EmptyData;
import com.jaldavan.cnwmobile.datamodel.PhotosData;
import com.jaldavan.cnwmobile.datamodel.ShipmentToRecoverData;
import com.jaldavan.cnwmobile.datamodel.TaskListItemData;
import com.jaldavan.cnwmobile.datamodel.TransferRecoverData;
import com.jaldavan.cnwmobile.datamodel.TransferRecoverPostData;
import com.jaldavan.cnwmobile.lib.Dimen;
import com.jaldavan.cnwmobile.lib.UIUtils;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.jaldavan.cnwmobile.managers.ImageBase64Manager;
import com.jaldavan.cnwmobile.managers.LoginManager;
import com.jaldavan.cnwmobile.managers.TaskManager;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.photos.PhotosFragment;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

public class TransferRecoverTaskFragment extends BaseFragment {

    //region Constructor Methods
    public static TransferRecoverTaskFragment newInstance() {
        return new TransferRecoverTaskFragment();
    }

    private TextInputLayout _tilManifestNumberWrapper;
    private TextInputLayout _tilRecoverFromWrapper;
    private TextInputLayout _tilDeliverToWrapper;
    private TextInputLayout _tilWeightWrapper;
    private TextInputLayout _tilPiecesWrapper;
    private TextView _tvWeightUOM;

    private ListView _lvAlert;

    /**
     * Task passed in through the DetailActivity intent; its EntityGUID keys both the load and the
     * update requests.
     */
    private TaskListItemData _taskData;

    //region Fields
    private TransferRecoverData _alertData;
    private RecoverAlertListAdapter _adapter;
    /**
     * True when the fragment is being recreated from saved state, which decides whether the photos
     * child fragment is created or looked up again.
     */
    private boolean _isSavedViewState;
    private PhotosFragment _photosFragment;
    //endregion

    //region BaseFragment Methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _isSavedViewState = isSavedViewState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here rather than in onCreate, so the task data is in place before onViewCreated and
        // the first onResume use EntityGUID.
        _taskData = DetailActivity.getExtraDataFromIntent(TaskListItemData.class, this);
        return inflater.inflate(R.layout.fragment_recover_task, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentManager fm = getFragmentManager();
        // On a fresh start the photos fragment is created and tagged "PhotosFragment"; after
        // recreation the existing instance is found by that tag instead of adding a second one.
        if (!_isSavedViewState) {
            _photosFragment = PhotosFragment.newInstance();
            fm.beginTransaction()
                    .replace(R.id.flPhotos, _photosFragment, "PhotosFragment")
                    .commit();
        } else {
            _photosFragment = (PhotosFragment) getActivity().getSupportFragmentManager()
                    .findFragmentByTag("PhotosFragment");
        }

        _tilManifestNumberWrapper = view.findViewById(R.id.tilManifestNumberWrapper);
        _tilRecoverFromWrapper = view.findViewById(R.id.tilRecoverFromWrapper);
        _tilDeliverToWrapper = view.findViewById(R.id.tilDeliverToWrapper);
        _tilWeightWrapper = view.findViewById(R.id.tilWeightWrapper);
        _tilPiecesWrapper = view.findViewById(R.id.tilPiecesWrapper);
        _tvWeightUOM = view.findViewById(R.id.tvWeightUOM);
        _lvAlert = view.findViewById(R.id.lvAlert);
        _lvAlert.setVisibility(View.GONE);

        _adapter = new RecoverAlertListAdapter(getContext(), R.layout.transfer_recover_list_item, R.layout.transfer_recover_list_header_item);

        _lvAlert.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter rows come from getShipmentData, whose header sits at index 0, so
                // header rows are skipped and only shipment rows open the detail screen.
                ShipmentToRecoverData data = _adapter._data.get(position);
                if (!data.isGroupHeader()){
                    // getShipmentData copies only DeliverTo, ShipmentGUID and ShipmentNumber, so
                    // RecoverFrom is filled in from the loaded task before the row is handed to
                    // the detail screen.
                    data.RecoverFrom = _alertData.RecoverFrom;
                    loadTransferRecoverDetailFragment(data);
                }
            }
        });

        // Fills the fields from a fresh TransferRecoverData before any server data arrives; the
        // real values come from loadDataAsync in onResume.
        loadControlValue(new TransferRecoverData());

        // This runs after the views are bound, so the wrappers it touches are non-null.
        errorEnabled(false);

        // Button RecoverOnlyBase Clicked
        Button btnRecoverOnlyBase = view.findViewById(R.id.btnRecoverOnlyBase);
        btnRecoverOnlyBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDataAsync("R");
            }
        });

        // Button RecoverOnlyDrop Clicked
        Button btnRecoverOnlyDrop = view.findViewById(R.id.btnRecoverOnlyDrop);
        btnRecoverOnlyDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDataAsync("A");
            }
        });

        // Button TransferCompleted Clicked
        Button btnTransferCompleted = view.findViewById(R.id.btnTransferCompleted);
        btnTransferCompleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmationDialog();
            }
        });

        //region Floating Action Button
        final FloatingActionMenu mBtnPlus = view.findViewById(R.id.faAddNewAttachment);
        FloatingActionButton fabCamera = view.findViewById(R.id.fabCamera);
        FloatingActionButton fabFile = view.findViewById(R.id.fabFile);

        // The camera and file buttons both ask the photos fragment to check permissions, with the
        // flags selecting which source to open; the menu is closed either way.
        mBtnPlus.setClosedOnTouchOutside(true);

        fabCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_photosFragment != null) {
                    _photosFragment.checkPermissions(true,false);
                }
                mBtnPlus.close(true);
            }
        });
        fabFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_photosFragment != null) {
                    _photosFragment.checkPermissions(false,true);
                }
                mBtnPlus.close(true);
            }
        });
        //endregion

    }
    //endregion

    //region Controller Methods
    private void loadDataAsync(boolean showProgress) {
        // Fetches the task for _taskData.EntityGUID; showProgress is passed through to
        // TaskManager.
        TaskManager.SelectTaskTransferRecover(getContext(), _taskData.EntityGUID, new Callback<TransferRecoverData>() {
            @Override
            public void call(TransferRecoverData data) {
                // The callback can arrive after the fragment has left its activity; returning
                // early avoids touching views or a null activity.
                if (getActivity() == null) return;
                if (data.IsSuccessful) {
                    // _alertData is stored before the views are refreshed so list clicks and
                    // getWaybillNumberList see the same data that is displayed.
                    _alertData = data;
                    loadControlValue(data);
                } else {
                    if (data.ErrorMessage != null && !data.ErrorMessage.isEmpty()) {
                        Toast.makeText(getActivity(), data.ErrorMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void callError(VolleyError err) {
                if (getActivity() == null) return;
                // A network failure on load closes the whole screen rather than leaving it with
                // empty fields.
                getActivity().finish();
            }
        }, showProgress);
    }

    /**
     * type is the recover code chosen by the button: "R" and "A" post directly, "T" comes from the
     * confirmation dialog.
     */
    private void updateDataAsync(String type) {
        // Without a connection nothing is sent and only an error dialog is shown.
        if (isInternetOnline()) {
            TransferRecoverPostData postData = new TransferRecoverPostData();
            postData.UserGUID = LoginManager.getUserData_GUID();
            postData.EntityGUID = _taskData.EntityGUID;
            postData.DropWaybillNumber = null;
            postData.RecoverType = type;
            // May be null when no photos are attached; see getPhotosListData.
            postData.Photos = getPhotosListData();

            TaskManager.UpdateTaskTransferRecover(getContext(), postData, new Callback<EmptyData>() {
                @Override
                public void call(EmptyData data) {
                    if (getActivity() == null) return;
                    if (data.IsSuccessful) {
                        Toast.makeText(getActivity(), R.string.successfully_updated_msg, Toast.LENGTH_LONG).show();
                        // A successful update ends the activity, so the user returns to the
                        // previous screen.
                        getActivity().finish();
                    } else {
                        if (data.ErrorMessage != null && !data.ErrorMessage.isEmpty()) {
                            Toast.makeText(getActivity(), data.ErrorMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                }

                // RequestManager has already shown the error dialog for a network error on update;
                // the screen stays open.
                @Override
                public void callError(VolleyError err) {
                }
            });
        } else {
            UIUtils.showErrorDialog(getContext(), getContext().getString(R.string.internet_connection_required_msg));
        }
    }
    //endregion

    //region BaseFragment Method
    private ArrayList<String> getPhotosListData() {
        ArrayList<String> array = new ArrayList<>();
        // Reads the photos held by the child fragment, so _photosFragment must be set, which
        // onViewCreated does on both paths.
        List<PhotosData> listData = _photosFragment.getPhotosData();

        // Returns null, not an empty list, when there are no photos; an empty list is still
        // possible when every entry has an empty PhotoFile.
        if (listData != null && listData.size() > 0) {
            for (PhotosData data : listData) {
                if (data.PhotoFile != null && !data.PhotoFile.isEmpty()) {
                    // Each file is decoded to a Bitmap and re-encoded as Base64, so the list holds
                    // one string per photo with a non-empty file path.
                    Bitmap bm = FileTools.convertFileToBitmap(data.PhotoFile);
                    String imageBase64 = ImageBase64Manager.encodeToBase64(bm);
                    array.add(imageBase64);
                }
            }
        } else {
            return null;
        }

        return array;
    }

    /**
     * Reloads on every resume, so data changed on the shipment detail screen shows up when the
     * user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Reload data whenever the fragment comes back into view
        loadDataAsync(true);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        errorEnabled(false);
    }

    /**
     * Applies the same error-display setting to all five input wrappers; the weight-unit label and
     * the shipment list are not affected.
     */
    private void errorEnabled(boolean value) {
        _tilManifestNumberWrapper.setErrorEnabled(value);
        _tilRecoverFromWrapper.setErrorEnabled(value);
        _tilDeliverToWrapper.setErrorEnabled(value);
        _tilPiecesWrapper.setErrorEnabled(value);
        _tilWeightWrapper.setErrorEnabled(value);
    }
    //endregion

    //region Private Methods
    private void loadControlValue(TransferRecoverData data) {

        // Empty or missing values are shown as a single space rather than left as they were, so a
        // reload clears stale text.
        if (data.ManifestNumber != null) {
            _tilManifestNumberWrapper.getEditText().setText(getLocationText(data.ManifestNumber.toString()));
        }else{
            _tilManifestNumberWrapper.getEditText().setText(" ");
        }

        if (data.RecoverFrom != null && !data.RecoverFrom.isEmpty()) {
            _tilRecoverFromWrapper.getEditText().setText(getLocationText(data.RecoverFrom));
        }else{
            _tilRecoverFromWrapper.getEditText().setText(" ");
        }
        if (data.BagCount != null && !data.BagCount.toString().isEmpty()) {
            _tilPiecesWrapper.getEditText().setText(data.BagCount.toString());
        }else{
            _tilPiecesWrapper.getEditText().setText(" ");
        }

        if (data.TotalWeight != null && !data.TotalWeight.toString().isEmpty()) {
            _tilWeightWrapper.getEditText().setText(data.TotalWeight.toString());
        }else{
            _tilWeightWrapper.getEditText().setText(" ");
        }
        // When no unit is given the label keeps its previous text.
        if (data.TotalWeightUOM != null && !data.TotalWeightUOM.isEmpty()) {
            _tvWeightUOM.setText(data.TotalWeightUOM);
        }

        // With no shipments neither the list nor the deliver-to field has its visibility changed.
        // More than one shipment shows the list and hides deliver-to; exactly one shows deliver-to
        // with that shipment's location.
        if (data.Shipments != null && !data.Shipments.isEmpty()) {
            if (data.Shipments.size() > 1) {
                _lvAlert.setVisibility(View.VISIBLE);
                _tilDeliverToWrapper.setVisibility(View.GONE);

                _adapter.loadData(getShipmentData(data.Shipments));
                _lvAlert.setAdapter(_adapter);

                // The height fix runs 500 ms later so the ListView has been laid out and has a
                // width to measure its rows against.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Guard against a list holding only the header row; with two or more
                        // shipments the count is at least three (header plus rows).
                        if (_adapter.getCount() > 1) {
                            setListViewHeightBasedOnChildren(_lvAlert);
                            _lvAlert.setFocusable(false);
                        }
                    }
                }, 500);
            } else {
                _lvAlert.setVisibility(View.GONE);
                _tilDeliverToWrapper.setVisibility(View.VISIBLE);

                if (data.Shipments.get(0).DeliverTo != null && !data.Shipments.get(0).DeliverTo.isEmpty()) {
                    _tilDeliverToWrapper.getEditText().setText(getLocationText(data.Shipments.get(0).DeliverTo));
                }else{
                    _tilDeliverToWrapper.getEditText().setText(" ");
                }
            }
        }
    }

    /**
     * Builds the adapter rows: a copy of each shipment with only DeliverTo, ShipmentGUID and
     * ShipmentNumber, then a header titled job_list_title inserted at index 0. Two shipments give
     * three rows: header, first, second. A null input still yields a list holding just the header.
     */
    private ArrayList<ShipmentToRecoverData> getShipmentData(ArrayList<ShipmentToRecoverData> shipments) {
        ArrayList<ShipmentToRecoverData> listData = new ArrayList<>();
        ShipmentToRecoverData data;

        if (shipments != null) {
            for (int i = 0; i < shipments.size(); i++) {
                data = new ShipmentToRecoverData();
                data.DeliverTo = shipments.get(i).DeliverTo;
                data.ShipmentGUID = shipments.get(i).ShipmentGUID;
                data.ShipmentNumber = shipments.get(i).ShipmentNumber;

                listData.add(data);
            }
        }

        listData.add(0, new ShipmentToRecoverData(getString(R.string.job_list_title)));

        return listData;
    }

    /**
     * Joins non-null waybill numbers of the loaded shipments with commas, skipping nulls without
     * leaving gaps: "A1", null, "B2" gives "A1,B2". Returns an empty string when there is no
     * loaded data or no shipments.
     */
    private String getWaybillNumberList() {
        String waybillNumbers = "";
        if (_alertData != null && _alertData.Shipments != null) {
            for (ShipmentToRecoverData data : _alertData.Shipments) {
                if(data.WaybillNumber != null) {
                    if (waybillNumbers.isEmpty()) {
                        waybillNumbers = data.WaybillNumber;
                    } else {
                        waybillNumbers += "," + data.WaybillNumber;
                    }
                }
            }
        }
        return waybillNumbers;
    }

    /**
     * Sets the ListView's height to the sum of all rows so it shows every row without scrolling
     * inside the page. Each row is inflated fresh and measured at most the list's width with
     * unlimited height.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) return;

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        View view = null;

        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, null, listView);

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count minus one: rows of 40, 60, 60 and 60 px with
        // a 1 px divider give 220 + 3 = 223 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Opens the detail screen for one shipment with request code 1; the refreshed data on return
     * comes from onResume rather than from a result handler.
     */
    private void loadTransferRecoverDetailFragment(ShipmentToRecoverData data) {
        DetailActivity.startActivityForResult(getActivity(), TransferRecoverTaskDetailFragment.class,
                getResources().getString(R.string.shipment_detail_title),
                "TransferRecoverDetailFragment",
                data, 1);
    }
    //endregion

    private void showConfirmationDialog() {
        // Custom title-less dialog; only "yes" posts the update with type "T", and both buttons
        // dismiss it.
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cofirmation_dialog_layout);

        final Window window = dialog.getWindow();

        Button btnYes = window.findViewById(R.id.btnYes);
        Button btnNo = window.findViewById(R.id.btnNo);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is started before the dialog closes; its outcome arrives later in
                // updateDataAsync's callback.
                updateDataAsync("T");
                dialog.dismiss();
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        dialog.getWindow().getAttributes().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // The dialog spans the screen width less Dimen's size_20, with height fitting its content;
        // the transparent background lets the layout's own shape show.
        dialog.getWindow().getAttributes().width = (metrics.widthPixels - Dimen.getInstance().size_20);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
}
