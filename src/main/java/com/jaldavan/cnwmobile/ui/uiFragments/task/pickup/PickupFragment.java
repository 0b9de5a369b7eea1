/*
 * Drives a pickup task screen: it reads the task item from the hosting activity's intent, hosts
 * child fragments for the job list, pickup parameters and photos, and fills its own fields once
 * onPickupDataLoaded delivers the pickup data. Scan results and job edits arrive through
 * onActivityResult, are applied to that data, and are cached as JSON. The signature name and
 * bitmaps live in static fields, so they outlive this instance while the landscape signature
 * screen is open; they are cleared only on a fresh start. Confirming reads the form, waits for the
 * location step, and posts everything through TaskManager.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.task.pickup;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.common.Callback;
import com.jaldavan.cnwmobile.common.FileTools;
import com.jaldavan.cnwmobile.datamodel.EmptyData;
import com.jaldavan.cnwmobile.datamodel.PhotosData;
import com.jaldavan.cnwmobile.datamodel.PickupData;
import com.jaldavan.cnwmobile.datamodel.PickupPostData;
import com.jaldavan.cnwmobile.datamodel.ShipmentToPickupData;
import com.jaldavan.cnwmobile.datamodel.SignatureDocumentData;
import com.jaldavan.cnwmobile.datamodel.TaskListItemData;
import com.jaldavan.cnwmobile.lib.DataCach;
import com.jaldavan.cnwmobile.lib.Dimen;
import com.jaldavan.cnwmobile.lib.UIUtils;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.jaldavan.cnwmobile.managers.ImageBase64Manager;
import com.jaldavan.cnwmobile.managers.LocationManager.LocationManager;
import com.jaldavan.cnwmobile.managers.LocationManager.OnLocationListener;
import com.jaldavan.cnwmobile.managers.LoginManager;
import com.jaldavan.cnwmobile.managers.TaskManager;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.DetailLandscapeActivity;
import com.jaldavan.cnwmobile.ui.DetailScanActivity;
import com.jaldavan.cnwmobile.ui.interfaces.OnActivityResultListener;
import com.jaldavan.cnwmobile.ui.interfaces.pickup.OnPickupDataLoaded;
import com.jaldavan.cnwmobile.ui.interfaces.pickup.OnScanButtonClickListener;
import com.jaldavan.cnwmobile.ui.interfaces.signature.OnRootSignatureListener;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.photos.PhotosFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.signature.RootSignatureFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Pickup task screen
 **/
public class PickupFragment extends BaseFragment implements OnPickupDataLoaded, OnActivityResultListener,
        OnScanButtonClickListener, OnRootSignatureListener {

    /**
     * Request code given to the job list when it is set as target fragment. Its case in
     * onActivityResult handles both edited job details and a scanned tracking number, while the
     * scanner activity answers with code 2.
     */
    private static final int REQUEST_CODE = 1;

    private LinearLayout _llSingleShipment;
    private TextInputLayout _tilTotalWeightWrapper;
    private FrameLayout _flJobList;
    private Button _btnTaskName;
    private View _vListSeparator;
    private View _vDivider;

    private TextInputLayout _tilDeliverToWrapper;
    private TextInputLayout _tilContentsWrapper;
    private TextInputLayout _tilReferenceWrapper;
    private TextInputLayout _tilWeightWrapper;
    private TextView _tvWeightUOM;
    private TextInputLayout _tilPiecesWrapper;
    private TextInputLayout _tilLengthWrapper;
    private TextInputLayout _tilWidthWrapper;
    private TextInputLayout _tilHeightWrapper;
    private TextInputLayout _tilSignatureWrapper;

    private TextView _tvDocumentPreview;
    private TextView _tvDisplayHeader;
    private TextView _tvDisplayDateTime;
    private TextView _tvDisplayLocation;

    /**
     * True when the fragment is rebuilt from saved state. It decides whether the child fragments
     * are created or looked up by tag, and whether the static signature state is kept.
     */
    private boolean _isSavedViewState;
    /**
     * Last tracking number returned by the scanner, matched against each shipment's OrderNumber to
     * tick it. It stays set after use, so later data loads and resumes apply it again.
     */
    private String _scannerText;
    private PickupJobListFragment _jobListFragment;
    private PickupInformationFragment _pickupInformationFragment;
    private PhotosFragment _photosFragment;
    /**
     * Set only in onPickupDataLoaded and null until then, which is why the confirm buttons check
     * it before anything else.
     */
    private PickupData _pickupData;
    private TaskListItemData _taskData;

    /**
     * Static, so the signature survives while RootSignatureFragment runs in another activity and
     * across recreation of this fragment; onRootSignatureListener writes the name and the two
     * bitmaps below.
     */
    private static String _signatureName;
    private static Bitmap _signatureBitmap;
    private static Bitmap _signatureTransparentBitmap;
    /**
     * Page-sized capture of the signature document dialog; when non-null, the document preview
     * text is shown.
     */
    private static Bitmap _signatureTransparentPODFormBitmap;

    private SwipeRefreshLayout _swipeRefreshLayout;


    /**
     * Get instance of the PickupFragment
     *
     * @return PickupFragment instance
     */
    public static PickupFragment newInstance() {
        return new PickupFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _isSavedViewState = isSavedViewState(savedInstanceState);

        // A fresh pickup must not inherit the signature from an earlier one, so the static
        // signature state is cleared unless the fragment is being restored.
        if (!_isSavedViewState) {
            PickupFragment._signatureName = null;
            PickupFragment._signatureBitmap = null;
            PickupFragment._signatureTransparentBitmap = null;
            PickupFragment._signatureTransparentPODFormBitmap = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Task item handed over by the activity. It supplies the EntityGUID, header, colour and
        // fallback location, and must be non-null because onViewCreated reads EntityGUID straight
        // away.
        _taskData = DetailActivity.<TaskListItemData>getExtraDataFromIntent(TaskListItemData.class, this);

        // The layout root is a SwipeRefreshLayout, hence the cast. attachToRoot is false because
        // the fragment manager attaches the returned view itself.
        _swipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_pickup, container, false);
        return _swipeRefreshLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _tvDisplayHeader = view.findViewById(R.id.tvDisplayHeader);
        _tvDisplayDateTime = view.findViewById(R.id.tvDisplayDateTime);
        _tvDisplayLocation = view.findViewById(R.id.tvDisplayLocation);

        _vDivider = view.findViewById(R.id.vDivider);
        _llSingleShipment = view.findViewById(R.id.llSingleShipment);
        _tilTotalWeightWrapper = view.findViewById(R.id.tilTotalWeightWrapper);
        _flJobList = view.findViewById(R.id.flJobList);
        _vListSeparator = view.findViewById(R.id.vListSeparator);

        _tilDeliverToWrapper = view.findViewById(R.id.tilDeliverToWrapper);
        _tilContentsWrapper = view.findViewById(R.id.tilContentsWrapper);
        _tilReferenceWrapper = view.findViewById(R.id.tilReferenceWrapper);
        _tilWeightWrapper = view.findViewById(R.id.tilWeightWrapper);
        _tvWeightUOM = view.findViewById(R.id.tvWeightUOM);
        _tilPiecesWrapper = view.findViewById(R.id.tilPiecesWrapper);
        _tilLengthWrapper = view.findViewById(R.id.tilLengthWrapper);
        _tilWidthWrapper = view.findViewById(R.id.tilWidthWrapper);
        _tilHeightWrapper = view.findViewById(R.id.tilHeightWrapper);

        _tilSignatureWrapper = view.findViewById(R.id.tilSignatureWrapper);
        _tvDocumentPreview = view.findViewById(R.id.tvDocumentPreview);
        // Visibility follows the static bitmap, so a restored screen keeps showing the preview if
        // a document was captured earlier.
        _tvDocumentPreview.setVisibility(_signatureTransparentPODFormBitmap != null ? View.VISIBLE : View.GONE);

        FragmentManager fm = getFragmentManager();
        // On a fresh start the three children are created and placed in their containers under
        // fixed tags. On restore the framework re-adds them, so they are found again by the same
        // tag strings, which must stay identical in both branches.
        if (!_isSavedViewState) {
            _jobListFragment = PickupJobListFragment.newInstance(_taskData.EntityGUID);
            // Registers this fragment as target with REQUEST_CODE; the matching case in
            // onActivityResult expects either job detail JSON or a scanned tracking number.
            _jobListFragment.setTargetFragment(this, REQUEST_CODE);
            fm.beginTransaction().replace(R.id.flJobList, _jobListFragment, "PickupJobListFragment").commit();

            _pickupInformationFragment = PickupInformationFragment.newInstance();
            fm.beginTransaction().replace(R.id.flParams, _pickupInformationFragment, "PickupInformationFragment").commit();

            _photosFragment = PhotosFragment.newInstance();
            fm.beginTransaction().replace(R.id.flPhotos, _photosFragment, "PhotosFragment").commit();
        } else {
            _jobListFragment = (PickupJobListFragment) getActivity().getSupportFragmentManager()
                    .findFragmentByTag("PickupJobListFragment");
            _pickupInformationFragment = (PickupInformationFragment) getActivity().getSupportFragmentManager()
                    .findFragmentByTag("PickupInformationFragment");
            _photosFragment = (PhotosFragment) getActivity().getSupportFragmentManager()
                    .findFragmentByTag("PhotosFragment");
        }

        // The signature field stays disabled until onPickupDataLoaded enables it, so no signature
        // can be taken before the pickup data exists.
        _tilSignatureWrapper.setEnabled(false);
        // Tapping the text field opens the landscape signature screen instead of accepting typed
        // input.
        _tilSignatureWrapper.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRootSignatureFragment();
            }
        });

        Button btnDone = view.findViewById(R.id.btnDone);
        _btnTaskName = view.findViewById(R.id.btnTaskName);
        // Done and the next-task button share this one handler, so both run the same checks and
        // post through updatePickup.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnDone:
                    case R.id.btnTaskName:
                        // Checks run in order: data loaded, at least one shipment, then, for
                        // several shipments, whether all of them are ticked. For example, three
                        // shipments with one unticked bring up the confirm dialog, and accepting
                        // it posts at once without the connection check. An all-ticked list or a
                        // single shipment needs isInternetOnline first.
                        if (_pickupData != null) {

                            if (_pickupData.Shipments != null && _pickupData.Shipments.size() > 0) {

                                if (_pickupData.Shipments.size() > 1) {

                                    if (isAllJobsChecked(_pickupData)) {

                                        if (isInternetOnline()) {
                                            updatePickup();
                                        } else {
                                            UIUtils.showErrorDialog(getContext(),
                                                    getContext().getString(R.string.internet_connection_required_msg));
                                        }

                                    } else {
                                        // Runs only when the user accepts the confirm dialog for a
                                        // partly ticked list.
                                        View.OnClickListener pickupClickListener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                updatePickup();
                                            }
                                        };
                                        UIUtils.showConfirmDialog(
                                                getActivity(), getString(R.string.pickup_confirm_msg), "", pickupClickListener);
                                    }

                                } else {

                                    if (isInternetOnline()) {
                                        updatePickup();
                                    } else {
                                        UIUtils.showErrorDialog(getContext(),
                                                getContext().getString(R.string.internet_connection_required_msg));
                                    }

                                }

                            } else {
                                UIUtils.showErrorDialog(getContext(),
                                        getResources().getString(R.string.jobs_blank_msg));
                            }

                        } else {
                            UIUtils.showErrorDialog(getContext(),
                                    getResources().getString(R.string.data_not_loaded_msg));
                        }
                        break;
                }
            }
        };
        btnDone.setOnClickListener(onClickListener);
        _btnTaskName.setOnClickListener(onClickListener);

        final FloatingActionMenu mBtnPlus = view.findViewById(R.id.faAddNewAttachment);
        FloatingActionButton mBtnCamera = view.findViewById(R.id.fabCamera);
        FloatingActionButton mBtnFile = view.findViewById(R.id.fabFile);
        // Touching outside the menu folds it.
        mBtnPlus.setClosedOnTouchOutside(true);

        mBtnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photos child can be null when the tag lookup found nothing, and the request
                // is then skipped. The menu is folded either way.
                if (_photosFragment != null) {
                    _photosFragment.checkPermissions(true, false);
                }

                mBtnPlus.close(true);
            }
        });

        mBtnFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_photosFragment != null) {
                    _photosFragment.checkPermissions(false, true);
                }

                mBtnPlus.close(true);
            }
        });
    }

    /**
     * Empty waiting-time or attempts fields are sent as null; a value is trimmed before it is
     * parsed. On success a toast is shown and the activity closes; on failure the server message
     * is shown only when it is non-empty, and network errors are left to RequestManager's dialog.
     */
    private void updatePickup() {
        // Relies on the parameters child being present; its three fields supply waiting time,
        // attempts and comment.
        TextInputLayout tilWaitingTime = _pickupInformationFragment.getTilWaitingTime();
        TextInputLayout tilAttempts = _pickupInformationFragment.getTilAttempts();
        TextInputLayout tilComment = _pickupInformationFragment.getTilComment();

        Long waitingTime = null;
        // Long.parseLong throws NumberFormatException for text such as "1.5" or "abc", so a
        // non-empty field must hold a whole number, e.g. "15" becomes 15L.
        if (!tilWaitingTime.getEditText().getText().toString().trim().isEmpty()) {
            waitingTime = Long.parseLong(tilWaitingTime.getEditText().getText().toString().trim());
        }

        Long attempts = null;
        if (!tilAttempts.getEditText().getText().toString().trim().isEmpty()) {
            attempts = Long.parseLong(tilAttempts.getEditText().getText().toString().trim());
        }

        String comment = tilComment.getEditText().getText().toString().trim();

        // Passes false for isNextTask, so this path never sets IsNextTask in the post.
        postPickup(_pickupData, waitingTime, attempts, comment, false, new Callback<EmptyData>() {
            @Override
            public void call(EmptyData data) {
                // The answer may come after the screen was left.
                if (getActivity() == null) return;
                if (data.IsSuccessful) {
                    Toast.makeText(getActivity(), R.string.successfully_updated_msg, Toast.LENGTH_LONG).show();
                    getActivity().finish();
                } else {
                    if (data.ErrorMessage != null && !data.ErrorMessage.isEmpty()) {
                        Toast.makeText(getActivity(), data.ErrorMessage, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void callError(VolleyError volleyError) {
            }
        });
    }

    @Override
    public void onPickupDataLoaded(PickupData pickupData) {
        // Both parameter fields are fetched first, and each is skipped below when null, so a
        // missing field does not stop the rest of the load.
        TextInputLayout tilWaitingTime = _pickupInformationFragment.getTilWaitingTime();
        TextInputLayout tilAttempts = _pickupInformationFragment.getTilAttempts();

        _pickupData = pickupData;
        // Red only when IsRed is true; null or false gives blue.
        int color = getColor(_taskData.IsRed);

        // Signature capture becomes possible now that the data is present.
        _tilSignatureWrapper.setEnabled(true);

        // The button text is the confirm label, a space, then the next task name. With no next
        // task, both the button and its divider are hidden.
        if (pickupData.NextTaskName != null && !pickupData.NextTaskName.isEmpty()) {
            _btnTaskName.setVisibility(View.VISIBLE);
            _vDivider.setVisibility(View.VISIBLE);
            _btnTaskName.setText(getString(R.string.confirm_btn_text) + " " + pickupData.NextTaskName);
        } else {
            _vDivider.setVisibility(View.GONE);
            _btnTaskName.setVisibility(View.GONE);
        }

        // The header is upper-cased and coloured by IsRed; DisplayHeader must be non-null.
        _tvDisplayHeader.setText(_taskData.DisplayHeader.toUpperCase());
        _tvDisplayHeader.setTextColor(color);
        _tvDisplayDateTime.setText(_taskData.DisplayDateTime);

        // The server's PickupFrom is preferred, and the task's DisplayLocation is used when it is
        // null or empty.
        if (pickupData.PickupFrom != null && !pickupData.PickupFrom.isEmpty()) {
            _tvDisplayLocation.setText(pickupData.PickupFrom);
        } else {
            _tvDisplayLocation.setText(_taskData.DisplayLocation);
        }

        // A null value clears the field, so text from an earlier load is not left behind.
        if (tilWaitingTime != null) {
            if (pickupData.WaitingTime != null) {
                tilWaitingTime.getEditText().setText(pickupData.WaitingTime.toString());
            } else {
                tilWaitingTime.getEditText().setText("");
            }
        }

        if (tilAttempts != null) {
            if (pickupData.AttemptCount != null) {
                tilAttempts.getEditText().setText(pickupData.AttemptCount.toString());
            } else {
                tilAttempts.getEditText().setText("");
            }
        }

        // A scan that came back before the data was loaded is applied now, and the ticked list is
        // written to the cache.
        if (_scannerText != null) {
            updateShipmentListCheck();
            setPickupDataCache(_pickupData);
        }

        // Puts back the signature name kept in static state, e.g. after recreation.
        if (_signatureName != null && !_signatureName.isEmpty()) {
            _tilSignatureWrapper.getEditText().setText(_signatureName);
        }

        // With more than one shipment, the job list and the total weight are shown instead of the
        // single-shipment fields. With one or zero shipments, the single fields are shown but
        // filled only when shipment 0 exists.
        if (pickupData.Shipments != null) {
            if (pickupData.Shipments.size() > 1) {
                _flJobList.setVisibility(View.VISIBLE);
                _llSingleShipment.setVisibility(View.GONE);
                _tilTotalWeightWrapper.setVisibility(View.VISIBLE);
                _vListSeparator.setVisibility(View.VISIBLE);

                // Total of all shipment weights, e.g. 2.5 and 4.0 are shown as "6.5".
                _tilTotalWeightWrapper.getEditText().setText(getTotalWeight(pickupData).toString());
            } else {
                _flJobList.setVisibility(View.GONE);
                _llSingleShipment.setVisibility(View.VISIBLE);
                _tilTotalWeightWrapper.setVisibility(View.GONE);
                _vListSeparator.setVisibility(View.GONE);

                if (pickupData.Shipments.size() > 0) {
                    if (pickupData.Shipments.get(0).DeliverTo != null && !pickupData.Shipments.get(0).DeliverTo.isEmpty()) {
                        _tilDeliverToWrapper.getEditText().setText(getLocationText(pickupData.Shipments.get(0).DeliverTo));
                    } else {
                        // A blank text value becomes a single space. Weight, unit and dimensions
                        // instead keep the field's current text when null.
                        _tilDeliverToWrapper.getEditText().setText(" ");
                    }

                    if (pickupData.Shipments.get(0).Contents != null && !pickupData.Shipments.get(0).Contents.isEmpty()) {
                        _tilContentsWrapper.getEditText().setText(getLocationText(pickupData.Shipments.get(0).Contents));
                    } else {
                        _tilContentsWrapper.getEditText().setText(" ");
                    }

                    if (pickupData.Shipments.get(0).Reference != null && !pickupData.Shipments.get(0).Reference.isEmpty()) {
                        _tilReferenceWrapper.getEditText().setText(getLocationText(pickupData.Shipments.get(0).Reference));
                    } else {
                        _tilReferenceWrapper.getEditText().setText(" ");
                    }

                    if (pickupData.Shipments.get(0).Weight != null && !pickupData.Shipments.get(0).Weight.toString().isEmpty()) {
                        _tilWeightWrapper.getEditText().setText(pickupData.Shipments.get(0).Weight.toString());
                    }

                    if (pickupData.Shipments.get(0).WeightUOM != null && !pickupData.Shipments.get(0).WeightUOM.isEmpty()) {
                        _tvWeightUOM.setText(pickupData.Shipments.get(0).WeightUOM);
                    }

                    if (pickupData.Shipments.get(0).Pieces != null && !pickupData.Shipments.get(0).Pieces.toString().isEmpty()) {
                        _tilPiecesWrapper.getEditText().setText(pickupData.Shipments.get(0).Pieces.toString());
                    } else {
                        _tilPiecesWrapper.getEditText().setText(" ");
                    }

                    if (pickupData.Shipments.get(0).Length != null && !pickupData.Shipments.get(0).Length.toString().isEmpty()) {
                        _tilLengthWrapper.getEditText().setText(pickupData.Shipments.get(0).Length.toString());
                    }

                    if (pickupData.Shipments.get(0).Width != null && !pickupData.Shipments.get(0).Width.toString().isEmpty()) {
                        _tilWidthWrapper.getEditText().setText(pickupData.Shipments.get(0).Width.toString());
                    }

                    if (pickupData.Shipments.get(0).Height != null && !pickupData.Shipments.get(0).Height.toString().isEmpty()) {
                        _tilHeightWrapper.getEditText().setText(pickupData.Shipments.get(0).Height.toString());
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Applies a pending scan when returning from the scanner, but not after a restore. It
        // relies on _pickupData already being loaded, since the check walks its shipments.
        if (!_isSavedViewState && _scannerText != null) {
            updateShipmentListCheck();
            setPickupDataCache(_pickupData);
        }
    }

    /**
     * Null weights count as zero and a null shipment list gives 0, so weights 1.25, null and 3 sum
     * to 4.25.
     */
    private Float getTotalWeight(PickupData pickupData) {
        Float total = 0f;
        if (pickupData.Shipments == null) return total;
        for (ShipmentToPickupData shipment : pickupData.Shipments) {
            if (shipment.Weight != null) {
                total += shipment.Weight;
            }
        }
        return total;
    }

    /**
     * Null IsRed counts as not red.
     */
    private int getColor(Boolean isRed) {
        boolean result = (isRed != null && isRed); //If true it will be red by default

        int displayColor = R.color.mnx_task_list_default_blue_color;
        if (result) {
            displayColor = R.color.mnx_task_list_default_red_color;
        }
        // Reads the colour through the activity's resources, so the fragment must be attached.
        return getActivity().getResources().getColor(displayColor);
    }

    /**
     * Ticks every shipment whose OrderNumber equals the scanned text, so duplicates are all ticked
     * and no match changes nothing. OrderNumber must be non-null because equals is called on it,
     * and the job list adapter is told to refresh on each pass.
     */
    private void updateShipmentListCheck() {
        for (ShipmentToPickupData shipment : _pickupData.Shipments) {
            if (shipment.OrderNumber.equals(_scannerText)) {
                shipment.Checked = true;
            }
            _jobListFragment._adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true only when every shipment is ticked: [ticked, unticked] stops at the second with
     * false, and [ticked, ticked] gives true. An empty list gives false because result keeps its
     * initial value.
     */
    private boolean isAllJobsChecked(PickupData pickupData) {
        boolean result = false;
        for (ShipmentToPickupData shipment : pickupData.Shipments) {
            if (!shipment.Checked) return false;
            result = shipment.Checked;
        }
        return result;
    }

    /**
     * Builds the post body inside the location callback and posts it from there, so the pickup
     * goes out once the location step has answered, even when that answer comes later (a
     * permission prompt or the GPS-settings dialog).
     */
    private void postPickup(final PickupData pickupData, final Long waitingTime, final Long attempts,
                            final String comment, final boolean isNextTask, final Callback<EmptyData> callback) {
        LocationManager.runWithLocation(this, new OnLocationListener() {
            @Override
            public void onLocation(Location location, CallReason reason) {
                // getContext is read when the location step answers; location may be null here and
                // is handled while building the post.
                TaskManager.UpdatePickup(getContext(), getPickupPostDataInternal(pickupData, waitingTime, attempts, comment,
                        location, isNextTask), callback);
            }
        }, true);
    }

    /**
     * Assembles the post from the arguments, the logged-in user's GUID, the photos child, the
     * signature field and the static signature bitmap.
     */
    private PickupPostData getPickupPostDataInternal(PickupData pickupData, Long waitingTime, Long attempts,
                                                     String comment, Location location, boolean isNextTask) {
        PickupPostData postData = new PickupPostData();
        postData.UserGUID = LoginManager.getUserData_GUID();
        postData.ShipmentGUIDList = getShipmentGUIDList(pickupData);
        postData.WaitingTime = waitingTime;
        postData.Attempts = attempts;
        postData.Comment = comment;

        // For example, latitude 52.37 and longitude 4.89 give "52.37,4.89"; no location leaves
        // LocationData null.
        String locationData = null;
        if (location != null)
            locationData = location.getLatitude() + "," + location.getLongitude();

        postData.LocationData = locationData;
        postData.IsNextTask = isNextTask;

        postData.Photos = getPhotosListData();
        postData.Signature = _tilSignatureWrapper.getEditText().getText().toString().trim();
        postData.SignatureImage = ImageBase64Manager.encodeToBase64(_signatureBitmap);

        // Shipments come from _pickupData rather than the parameter, which is the same object when
        // called from updatePickup. With several shipments they go as stored, their dimensions set
        // by job detail results. With one, the form fields are first written back into shipment 0.
        if (_pickupData.Shipments != null) {
            if (_pickupData.Shipments.size() > 0) {
                if (_pickupData.Shipments.size() > 1) {
                    postData.Shipments = _pickupData.Shipments;
                } else {
                    String length = _tilLengthWrapper.getEditText().getText().toString().trim();
                    if (length != null && !length.isEmpty()) {
                        // Integer.parseInt turns "30" into 30 but throws NumberFormatException for
                        // "30.5", so dimensions must be whole numbers. An empty field clears the
                        // value to null.
                        _pickupData.Shipments.get(0).Length = Integer.parseInt(length);
                    } else {
                        _pickupData.Shipments.get(0).Length = null;
                    }

                    String width = _tilWidthWrapper.getEditText().getText().toString().trim();
                    if (width != null && !width.isEmpty()) {
                        _pickupData.Shipments.get(0).Width = Integer.parseInt(width);
                    } else {
                        _pickupData.Shipments.get(0).Width = null;
                    }

                    String height = _tilHeightWrapper.getEditText().getText().toString().trim();
                    if (height != null && !height.isEmpty()) {
                        _pickupData.Shipments.get(0).Height = Integer.parseInt(height);
                    } else {
                        _pickupData.Shipments.get(0).Height = null;
                    }

                    String weight = _tilWeightWrapper.getEditText().getText().toString().trim();
                    if (weight != null && !weight.isEmpty()) {
                        // Float.parseFloat accepts decimals, so "12.5" becomes 12.5f.
                        _pickupData.Shipments.get(0).Weight = Float.parseFloat(weight);
                    } else {
                        _pickupData.Shipments.get(0).Weight = null;
                    }

                    postData.Shipments = _pickupData.Shipments;
                }
            }
        }
        return postData;
    }

    /**
     * Joins the ShipmentGUIDs with commas and no spaces: GUIDs a, b and c give "a,b,c", and a
     * single shipment gives its GUID alone.
     */
    private String getShipmentGUIDList(PickupData pickupData) {
        String shipmentGuidList = "";
        for (ShipmentToPickupData shipment : pickupData.Shipments) {
            if (shipmentGuidList.isEmpty()) {
                shipmentGuidList = shipment.ShipmentGUID;
            } else {
                shipmentGuidList = shipmentGuidList + "," + shipment.ShipmentGUID;
            }
        }
        return shipmentGuidList;
    }

    /**
     * Encode the attached photos to Base64.
     *
     * @return encoded photos, or null when there are none
     */
    private ArrayList<String> getPhotosListData() {
        ArrayList<String> photos = new ArrayList<>();
        List<PhotosData> photosData = _photosFragment.getPhotosData();
        // Photos without a file path are skipped, so the result can be an empty list (not null)
        // when entries exist but none has a file.
        if (photosData != null && photosData.size() > 0) {
            for (PhotosData photo : photosData) {
                if (photo.PhotoFile != null && !photo.PhotoFile.isEmpty()) {
                    // Each file is first loaded as a bitmap and then encoded.
                    photos.add(ImageBase64Manager.encodeToBase64(FileTools.convertFileToBitmap(photo.PhotoFile)));
                }
            }
            return photos;
        }
        return null;
    }

    /**
     * Parcel hooks: writeToParcel writes no fields, so none of this fragment's state passes
     * through a Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public void onScanButtonClick() {
        // Called from the scan button and opens the scanner screen.
        loadRootScannerFragment();
    }

    /**
     * Open the pickup scanner screen
     **/
    private void loadRootScannerFragment() {
        // Hands over the current _pickupData and request code 2, which onActivityResult treats as
        // a scanner result.
        DetailScanActivity.startActivityForResult(getActivity(), RootPickupScannerFragment.class,
                getResources().getString(R.string.scanner_title), "RootScannerFragment", _pickupData, 2);
    }

    /**
     * Set the cash item.
     * Saves the job list state to the data cache.
     *
     * @param pickupData Pickup data
     */
    private void setPickupDataCache(PickupData pickupData) {
        // Stored under the key "job_list" as Gson JSON of the whole pickup data, so each
        // shipment's Checked flag goes with it.
        DataCach.setData("job_list", new Gson().toJson(pickupData));
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
        // The REQUEST_CODE case serves the job list target, and case 2 serves the scanner
        // activity.
        switch (requestCode) {
            case REQUEST_CODE: {
                // Job detail JSON takes priority; a result without it is read as a scanned
                // tracking number.
                String itemData = data.getStringExtra("PICKUP_JOB_DETAIL_DATA");
                if (itemData != null) {
                    ShipmentToPickupData shipmentToPickup = new Gson().fromJson(itemData, ShipmentToPickupData.class);

                    for (ShipmentToPickupData shipment : _pickupData.Shipments) {
                        // Only length, width, height and weight are copied to the shipment with
                        // the same OrderNumber, and the total is refreshed. For example, shipments
                        // weighing 2.0 and 3.0, with the second edited to 5.0, show "7.0".
                        if (shipment.OrderNumber.equals(shipmentToPickup.OrderNumber)) {
                            shipment.Length = shipmentToPickup.Length;
                            shipment.Width = shipmentToPickup.Width;
                            shipment.Height = shipmentToPickup.Height;
                            shipment.Weight = shipmentToPickup.Weight;

                            _tilTotalWeightWrapper.getEditText().setText(getTotalWeight(_pickupData).toString());
                        }

                    }
                } else {
                    _scannerText = data.getStringExtra("SCANNER_TRACKING_NUMBER");
                }
                break;
            }

            case 2: {
                // also scanner request
                _scannerText = data.getStringExtra("SCANNER_TRACKING_NUMBER");
                break;
            }
        }
    }

    /**
     * Page size for the captured document, 1240 by 1754 pixels; getBitmapFromView fits the view
     * inside it.
     */
    private static final int PIXEL_WIDTH_A4 = 1240;
    private static final int PIXEL_HEIGHT_A4 = 1754;

    private void startRootSignatureFragment() {
        // Passes the current static signature so the screen can show it. The result comes back
        // through onRootSignatureListener.
        RootSignatureFragment fragment = RootSignatureFragment.newInstance(_signatureName, _signatureBitmap,
                _signatureTransparentBitmap, this);
        DetailLandscapeActivity.startActivity(getContext(), fragment, "", "RootSignatureFragment");
    }

    @Override
    public void onRootSignatureListener(String signatureName, Bitmap bitmap, Bitmap transparentBitmap) {
        // RootSignatureListener
        PickupFragment._signatureName = signatureName.trim();
        // The name is trimmed before it is stored and shown, so signatureName must be non-null.
        // The plain bitmap is later sent Base64-encoded in the post, and the transparent one feeds
        // the document dialog.
        PickupFragment._signatureBitmap = bitmap;
        PickupFragment._signatureTransparentBitmap = transparentBitmap;
        _tilSignatureWrapper.getEditText().setText(PickupFragment._signatureName);
    }

    /**
     * Fills the document dialog from the given data. Pressing OK captures the document layout as a
     * page-sized bitmap, stores it statically and shows the preview text. Touching outside does
     * not close the dialog.
     */
    private void showSignatureDocumentDialog(SignatureDocumentData signatureDocumentData) {
        final Dialog dialog = new Dialog(getContext());
        // custom dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.signature_document_dialog_layout);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        final LinearLayout llSignatureDocument = window.findViewById(R.id.llSignatureDocument);
        TextView tvDateTime = window.findViewById(R.id.tvDateTime);
        TextView tvOrderNumber = window.findViewById(R.id.tvOrderNumber);
        TextView tvStatus = window.findViewById(R.id.tvStatus);
        TextView tvPickupFrom = window.findViewById(R.id.tvPickupFrom);

        ImageView ivSignature = window.findViewById(R.id.ivSignature);
        TextView tvName = window.findViewById(R.id.tvName);

        TextView tvDelivery = window.findViewById(R.id.tvDelivery);

        TextView tvDocumentName = window.findViewById(R.id.tvDocumentName);
        TextView tvQuantity = window.findViewById(R.id.tvQuantity);
        TextView tvWeight = window.findViewById(R.id.tvWeight);
        TextView tvCustomerTitle = window.findViewById(R.id.tvCustomerTitle);

        tvDocumentName.setText(signatureDocumentData.DocumentName);
        tvQuantity.setText(signatureDocumentData.Quantity);
        tvWeight.setText(signatureDocumentData.TotalWeight);
        tvCustomerTitle.setText(signatureDocumentData.CustomerTitle);

        tvDateTime.setText(signatureDocumentData.CreatedDate);
        tvOrderNumber.setText(signatureDocumentData.OrderNumber);
        tvStatus.setText(signatureDocumentData.Status);
        tvPickupFrom.setText(signatureDocumentData.PickupFrom);

        // The signature image is set only when present, otherwise the layout's default image
        // stays.
        if (signatureDocumentData.SignatureTransparentBitmap != null)
            ivSignature.setImageBitmap(signatureDocumentData.SignatureTransparentBitmap);

        tvName.setText(signatureDocumentData.SignatureName);
        tvDelivery.setText(signatureDocumentData.DeliverTo);

        Button btnOK = window.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured at click time, after the dialog has been laid out, so the layout has a
                // real size to draw.
                _signatureTransparentPODFormBitmap = getBitmapFromView(llSignatureDocument);
                _tvDocumentPreview.setVisibility(_signatureTransparentPODFormBitmap != null ? View.VISIBLE : View.GONE);

                dialog.dismiss();
            }
        });

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        dialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The dialog spans the screen width minus Dimen's size_20 and wraps its content in height;
        // the transparent window background leaves only the layout's own drawing visible.
        dialog.getWindow().getAttributes().width = displaymetrics.widthPixels - Dimen.getInstance().size_20;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.show();
    }

    /**
     * The view must have non-zero width and height, since Bitmap.createBitmap rejects zero sizes.
     * The result is always 1240 by 1754 on white, with the view scaled to fit and centred.
     */
    private Bitmap getBitmapFromView(View view) {
        float ratioX = PIXEL_WIDTH_A4 / (float) view.getWidth();
        float ratioY = PIXEL_HEIGHT_A4 / (float) view.getHeight();
        float ratio = Math.min(ratioX, ratioY);

        Bitmap sourceBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas sourceCanvas = new Canvas(sourceBitmap);
        // The background, or plain white, is drawn first, so transparent parts of the view land on
        // a filled base.
        Drawable background = view.getBackground();
        if (background != null) {
            background.draw(sourceCanvas);
        } else {
            sourceCanvas.drawColor(Color.WHITE);
        }
        view.draw(sourceCanvas);

        //resize
        Bitmap pdfBitmap = Bitmap.createBitmap(PIXEL_WIDTH_A4, PIXEL_HEIGHT_A4, Bitmap.Config.ARGB_8888);
        // Scaling by the smaller ratio keeps the aspect ratio. For example, a 1000 by 1000 view
        // gives ratios 1.24 and 1.754, so it becomes 1240 by 1240 and is drawn at (0, 257), since
        // 1754 minus 1240 is 514, halved.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) (sourceBitmap.getWidth() * ratio),
                (int) (sourceBitmap.getHeight() * ratio), true);
        Canvas pdfCanvas = new Canvas(pdfBitmap);
        // Because the sizes are truncated, the scaled image never exceeds the page, and the checks
        // below clamp any negative gap to 0 anyway.
        float x = PIXEL_WIDTH_A4 - scaledBitmap.getWidth();
        float y = PIXEL_HEIGHT_A4 - scaledBitmap.getHeight();
        pdfCanvas.drawColor(Color.WHITE);
        pdfCanvas.drawBitmap(scaledBitmap, x > 0 ? x / 2 : 0, y > 0 ? y / 2 : 0, null);

        return pdfBitmap;
    }

    /**
     * Add link span
     *
     * @param tv   text view that shows the link
     * @param link link text
     */
    private void customLink(TextView tv, String link) {
        // The builder starts empty, so the span covers the whole link, e.g. a 7-character link
        // gets a span from 0 to 7. LinkMovementMethod is needed for the ClickableSpan to receive
        // taps.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(link);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                SignatureDocumentData signatureDocumentData = new SignatureDocumentData();

                Date cDate = Calendar.getInstance().getTime();
                // Current time formatted as full month name, two-digit day, four-digit year and
                // 24-hour time, in the default locale.
                signatureDocumentData.CreatedDate = new SimpleDateFormat("MMMM dd, yyyy HH:mm").format(cDate);
                // Falls back to EntityNumber when the order number is null or empty.
                signatureDocumentData.OrderNumber = _taskData.OrderNumber != null && !_taskData.OrderNumber.isEmpty()
                        ? _taskData.OrderNumber : _taskData.EntityNumber;
                signatureDocumentData.Status = "Picked up";
                signatureDocumentData.PickupFrom = _pickupData.PickupFrom != null && !_pickupData.PickupFrom.isEmpty()
                        ? _pickupData.PickupFrom : _taskData.DisplayLocation;
                // The delivery address is taken from shipment 0, or left as "" when there is none.
                signatureDocumentData.DeliverTo = _pickupData.Shipments.size() > 0 && _pickupData.Shipments.get(0).DeliverTo != null
                        && !_pickupData.Shipments.get(0).DeliverTo.isEmpty() ? _pickupData.Shipments.get(0).DeliverTo : "";

                signatureDocumentData.SignatureName = _signatureName;
                signatureDocumentData.SignatureTransparentBitmap = _signatureTransparentBitmap;

                signatureDocumentData.DocumentName = "PICKUP";
                signatureDocumentData.Quantity = _pickupData.Shipments.size() > 0 && _pickupData.Shipments.get(0).Pieces != null
                        ? _pickupData.Shipments.get(0).Pieces.toString() : "";
                // The total covers all shipments but the unit comes from shipment 0, e.g. 6.5 with
                // unit "kg" reads "6.5 kg". Unlike the guarded fields above, this needs at least
                // one shipment.
                signatureDocumentData.TotalWeight = getTotalWeight(_pickupData).toString() + " " + _pickupData.Shipments.get(0).WeightUOM;
                signatureDocumentData.CustomerTitle = getActivity().getString(R.string.customer_pickup_title);

                showSignatureDocumentDialog(signatureDocumentData);
            }
        }, ssb.length() - link.length(), ssb.length(), 0);

        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(ssb, TextView.BufferType.SPANNABLE);
    }
}
