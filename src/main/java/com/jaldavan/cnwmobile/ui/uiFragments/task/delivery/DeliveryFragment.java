/*
 * Shows one delivery task's proof-of-delivery form: it loads the delivery from the server,
 * collects a signature, builds a signed document and sends everything back. onViewCreated wires
 * the controls and starts loadDataAsync, whose success stores _data and unlocks the signature
 * field. Tapping that field opens the signature screen, which calls back onRootSignatureListener;
 * that callback keeps the signature in static fields and opens a document dialog. The dialog's OK
 * button renders the dialog to an A4 bitmap and writes it to a PDF through createPdf. Done checks
 * the signature and PDF, then updateDelivery gets a location and posts the fields, images, PDF and
 * photos through TaskManager.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.task.delivery;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcel;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.android.volley.VolleyError;
import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.common.Callback;
import com.jaldavan.cnwmobile.common.FileTools;
import com.jaldavan.cnwmobile.datamodel.DeliveryData;
import com.jaldavan.cnwmobile.datamodel.EmptyData;
import com.jaldavan.cnwmobile.datamodel.PhotosData;
import com.jaldavan.cnwmobile.datamodel.ProofOfDeliveryData;
import com.jaldavan.cnwmobile.datamodel.SignatureDocumentData;
import com.jaldavan.cnwmobile.datamodel.TaskListItemData;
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
import com.jaldavan.cnwmobile.ui.interfaces.signature.OnRootSignatureListener;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.photos.PhotosFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.signature.RootSignatureFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Also receives the signature result as an OnRootSignatureListener: startRootSignatureFragment
 * passes this instance to RootSignatureFragment.newInstance, and onRootSignatureListener is the
 * callback it implements.
 */
public class DeliveryFragment extends BaseFragment implements OnRootSignatureListener {
    /**
     * True when onCreate got state to restore, as judged by BaseFragment.isSavedViewState. It
     * decides whether the static signature fields are cleared and whether the photos fragment is
     * created or looked up by tag.
     */
    private boolean _isSavedViewState;

    private TextInputLayout _tilPickupFromWrapper;
    private TextInputLayout _tilDeliverToWrapper;
    private TextInputLayout _tilInstructionsWrapper;
    private TextInputLayout _tilSignatureWrapper;
    private TextInputLayout _tilWaitingTimeWrapper;
    private TextInputLayout _tilAttemptsWrapper;
    private TextInputLayout _tilCommentWrapper;
    private TextInputLayout _tilWeightWrapper;
    private TextInputLayout _tilPiecesWrapper;

    /**
     * Hosted in the flPhotos container under the tag "PhotosFragment". getPhotosListData reads it
     * without a null check, so it must be set before Done can send.
     */
    private PhotosFragment _photosFragment;

    /**
     * Null until SelectProofOfDelivery answers with success. Done refuses to send while it is
     * null, and the preview link does nothing while it is null.
     */
    private DeliveryData _data;

    private TextView _tvWeightUOM;
    private TextView _tvDocumentPreview;

    /**
     * These static fields belong to the class, not to one instance. A fragment recreated from
     * saved state still finds the last signature here, because onSaveInstanceState stores nothing
     * itself.
     */
    private static String _signatureName;
    /**
     * Opaque signature image; updateDelivery sends it base64-encoded as SignatureImage, and Done
     * needs it to be non-null.
     */
    private static Bitmap _signatureBitmap;
    /**
     * Signature drawn on a transparent background; it is the image placed on the signed document
     * in the dialog.
     */
    private static Bitmap _signatureTransparentBitmap;
    /**
     * The whole document dialog rendered to an A4-sized bitmap by getBitmapFromView; createPdf
     * scales it onto the PDF page. When it is non-null, the preview link is shown.
     */
    private static Bitmap _signatureTransparentPODFormBitmap;
    /**
     * Set only by createPdf; the Done button needs this file to exist before it sends anything.
     * Static and cleared like the signature fields, so a restored screen still sends the PDF
     * behind its preview link.
     */
    private static File _fileSignaturePODForm;

    /**
     * Task row handed in through the activity intent. Its EntityGUID selects the delivery to load,
     * and its OrderNumber or EntityNumber labels the document.
     */
    private TaskListItemData _taskData;

    public DeliveryFragment() {

    }

    public static DeliveryFragment newInstance() {
        return new DeliveryFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start wipes any signature left by an earlier delivery screen, so it cannot be
        // sent with this task.
        _isSavedViewState = isSavedViewState(savedInstanceState);
        if(!_isSavedViewState){
            _signatureName = null;
            _signatureBitmap = null;
            _signatureTransparentBitmap = null;
            _signatureTransparentPODFormBitmap = null;
            _fileSignaturePODForm = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Read here rather than in onCreate; loadDataAsync, called at the end of onViewCreated,
        // depends on it.
        _taskData = DetailActivity.getExtraDataFromIntent(TaskListItemData.class, this);

        return inflater.inflate(R.layout.fragment_delivery, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentManager fragmentManager = getFragmentManager();

        // On a fresh start a new photos fragment is added. After a restore, the instance the
        // fragment manager brought back is found by its tag, so a second copy is not added on top
        // of it.
        if (!_isSavedViewState) {
            _photosFragment = PhotosFragment.newInstance();

            fragmentManager.beginTransaction().replace(R.id.flPhotos, _photosFragment, "PhotosFragment").commit();

        } else {
            _photosFragment = (PhotosFragment) getActivity().getSupportFragmentManager().findFragmentByTag("PhotosFragment");
        }

        // Associate controls
        _tilPickupFromWrapper = view.findViewById(R.id.tilPickupFromWrapper) ;
        _tilDeliverToWrapper = view.findViewById(R.id.tilDeliverToWrapper) ;
        _tilInstructionsWrapper = view.findViewById(R.id.tilInstructionsWrapper) ;
        _tilSignatureWrapper = view.findViewById(R.id.tilSignatureWrapper) ;
        _tilWaitingTimeWrapper = view.findViewById(R.id.tilWaitingTimeWrapper) ;
        _tilAttemptsWrapper = view.findViewById(R.id.tilAttemptsWrapper) ;
        _tilCommentWrapper = view.findViewById(R.id.tilCommentWrapper);
        _tilWeightWrapper = view.findViewById(R.id.tilWeightWrapper) ;
        _tilPiecesWrapper = view.findViewById(R.id.tilPiecesWrapper) ;

        _tvWeightUOM = view.findViewById(R.id.tvWeightUOM) ;
        _tvDocumentPreview = view.findViewById(R.id.tvDocumentPreview) ;
        // The link is visible right away after a restore when a signed document was already
        // rendered.
        _tvDocumentPreview.setVisibility(_signatureTransparentPODFormBitmap != null ? View.VISIBLE : View.GONE);

        customLink(_tvDocumentPreview, getString(R.string.preview_signed_document_text));

        // Fills every field from an empty model first, so each box shows a single space until the
        // server answers. It also puts back a signature name kept in the static field.
        loadControlValue(new DeliveryData());

        final Button btnDone = view.findViewById(R.id.btnDone);

        // disabled initially - until data will be loaded from server - and TO BE confirmed TOO,
        // see below the logic for signature TextInput
        _tilSignatureWrapper.setEnabled(false);
        // Taps on the signature text box open the drawing screen instead of the keyboard path;
        // this only works once loadDataAsync has enabled the wrapper.
        _tilSignatureWrapper.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRootSignatureFragment();
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order: network, then signature text, signature bitmap and an
                // existing PDF file, then loaded data. Each failed check shows an error dialog;
                // both signature-related failures show the same no-signature message.
                if(isInternetOnline()) {
                    // To avoid confusion - use the logic to check if there is a signature (SIGNATURE control, must be filled - with any sign) with image, and PODForm document (PDF)
                    if (!_tilSignatureWrapper.getEditText().getText().toString().trim().isEmpty() && _signatureBitmap != null && _fileSignaturePODForm != null && _fileSignaturePODForm.exists()) {
                        if (_data != null) {
                            updateDelivery();
                        } else {
                            UIUtils.showErrorDialog(getContext(), getResources().getString(R.string.no_signature_msg));
                        }
                    } else {
                        UIUtils.showErrorDialog(getContext(), getResources().getString(R.string.no_signature_msg));
                    }
                }else {
                    UIUtils.showErrorDialog(getContext(), getContext().getString(R.string.internet_connection_required_msg));
                }
            }
        });

        FloatingActionMenu mBtnPlus = view.findViewById(R.id.faAddNewAttachment);
        FloatingActionButton fabCamera = view.findViewById(R.id.fabCamera);
        FloatingActionButton fabFile = view.findViewById(R.id.fabFile);

        mBtnPlus.setClosedOnTouchOutside(true);

        // The two flags passed to checkPermissions choose the camera path for this button and the
        // file path for the next. The menu closes in either case, even when there is no photos
        // fragment.
        fabCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_photosFragment != null) {
                    _photosFragment.checkPermissions(true, false);
                }

                mBtnPlus.close(true);
            }
        });

        fabFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_photosFragment != null) {
                    _photosFragment.checkPermissions(false, true);
                }

                mBtnPlus.close(true);
            }
        });

        // Clears error state on every wrapper before any data arrives. errorEnabled must run after
        // all wrappers are found, since it uses each of them.
        errorEnabled(false);

        // Passing true asks TaskManager to show its busy indicator while the request runs.
        loadDataAsync(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adds nothing to the bundle. Restored state relies on the static fields and on the
        // fragment manager's own restore of PhotosFragment.
        super.onSaveInstanceState(outState);
    }

    private void loadDataAsync(boolean loadDataWithBusyIndicator) {
        // Loads the delivery for the task's EntityGUID. Success stores _data, unlocks the
        // signature field and refills the controls. A failed result only shows its message, if it
        // has one, as a toast. A Volley error closes the whole activity.
        TaskManager.SelectProofOfDelivery(getContext(), _taskData.EntityGUID, new Callback<DeliveryData>() {
            @Override
            public void call(DeliveryData data) {
                // The answer may come after the screen was left.
                if (getActivity() == null) return;
                // On an unsuccessful answer, _data keeps its previous value (null on first load),
                // so Done still refuses to send.
                if (data.IsSuccessful) {
                    _data = data;

                    // first - unlock the TextInput for SIGNATURE (disable before data will be uploaded)...
                    _tilSignatureWrapper.setEnabled(true);

                    loadControlValue(data);
                } else if (data.ErrorMessage != null && !data.ErrorMessage.isEmpty()) {
                    Toast.makeText(getActivity(), data.ErrorMessage, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void callError(VolleyError volleyError) {
                if (getActivity() == null) return;
                (getActivity()).finish();
            }
        }, loadDataWithBusyIndicator);
    }

    private void updateDelivery() {
        // The request waits for LocationManager to deliver a location. The location may be null,
        // and updateDeliveryInternal handles that.
        LocationManager.runWithLocation(this, new OnLocationListener() {
            @Override
            public void onLocation(Location location, CallReason callerKey) {
                updateDeliveryInternal(location);
            }
        }, true);
    }

    /**
     * Builds the request from the on-screen fields and the stored signature data. A success toast
     * is shown and the activity finishes. A failed result shows its message, and a Volley error
     * does nothing.
     */
    private void updateDeliveryInternal(Location location) {
        ProofOfDeliveryData dataModel = new ProofOfDeliveryData();
        dataModel.UserGUID = LoginManager.getUserData_GUID();
        dataModel.EntityGUID = _data.EntityGUID;
        // The typed name is sent, not _signatureName, so a name edited in the box after signing is
        // the one that counts.
        dataModel.Signature = _tilSignatureWrapper.getEditText().getText().toString().trim();

        // check and convert editText to Long
        if (!_tilWaitingTimeWrapper.getEditText().getText().toString().trim().isEmpty()) {
            dataModel.WaitingTime = Long.parseLong(_tilWaitingTimeWrapper.getEditText().getText().toString().trim());
        }

        // check and convert editText to Long
        if (!_tilAttemptsWrapper.getEditText().getText().toString().trim().isEmpty()) {
            dataModel.Attempts = Long.parseLong(_tilAttemptsWrapper.getEditText().getText().toString().trim());
        }

        dataModel.Comment = _tilCommentWrapper.getEditText().getText().toString().trim();

        dataModel.SignatureImage = ImageBase64Manager.encodeToBase64(_signatureBitmap);
        // Done has already checked that this file exists; the whole PDF is read and base64-encoded
        // into the request.
        dataModel.PODForm = ImageBase64Manager.encodeFileToBase64(_fileSignaturePODForm);

        // Sent as "latitude,longitude", for example 52.37,4.89 becomes "52.37,4.89"; with no
        // location the field is null.
        dataModel.LocationData = (location != null ? location.getLatitude() + "," + location.getLongitude() : null);

        // Null, not an empty list, when no photo is attached.
        dataModel.Photos = getPhotosListData();

        TaskManager.UpdateProofOfDelivery(getContext(), dataModel, new Callback<EmptyData>() {
            @Override
            public void call(EmptyData data) {
                if (getActivity() == null) return;
                if (data.IsSuccessful) {
                    Toast.makeText(getActivity(), R.string.successfully_updated_msg, Toast.LENGTH_LONG).show();

                    (getActivity()).finish();
                } else if (data.ErrorMessage != null && !data.ErrorMessage.isEmpty()) {
                    Toast.makeText(getActivity(), data.ErrorMessage, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void callError(VolleyError volleyError) {

            }
        });
    }

    /**
     * Converts every attached photo file to a bitmap and then to base64, in list order. Entries
     * with a null or empty PhotoFile are skipped. A null or empty photo list returns null, but a
     * list whose files are all skipped returns an empty list.
     */
    private ArrayList<String> getPhotosListData() {
        ArrayList<String> photos = new ArrayList<>();
        List<PhotosData> photoDataList = _photosFragment.getPhotosData();

        if (photoDataList != null && photoDataList.size() > 0) {
            for (final PhotosData photosData : photoDataList) {
                if (photosData.PhotoFile != null && !photosData.PhotoFile.isEmpty()) {
                    Bitmap bitmap = FileTools.convertFileToBitmap(photosData.PhotoFile);
                    String item = ImageBase64Manager.encodeToBase64(bitmap);
                    photos.add(item);
                }
            }
            return photos;
        }

        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A fragment destroyed before its view was made has no wrappers to reset.
        if (_tilPickupFromWrapper != null)
            errorEnabled(false);
    }

    /**
     * Switches the error area on or off for all nine wrappers at once; it is called with false
     * after the controls are found and again on destroy.
     */
    private void errorEnabled(boolean enable){
        _tilPickupFromWrapper.setErrorEnabled(enable);
        _tilDeliverToWrapper.setErrorEnabled(enable);
        _tilInstructionsWrapper.setErrorEnabled(enable);

        // Should be also disabled once it appears
        _tilSignatureWrapper.setErrorEnabled(enable);

        _tilWaitingTimeWrapper.setErrorEnabled(enable);
        _tilAttemptsWrapper.setErrorEnabled(enable);
        _tilCommentWrapper.setErrorEnabled(enable);

        _tilPiecesWrapper.setErrorEnabled(enable);
        _tilWeightWrapper.setErrorEnabled(enable);
    }

    /**
     * Copies delivery values into the read-only boxes. A missing or empty value is written as a
     * single space, so no box is left empty. Pickup and delivery addresses go through
     * getLocationText first. The weight unit is only overwritten when present, so a missing unit
     * keeps the layout's text. The signature box is filled from the static name, not from the
     * server data.
     */
    private void loadControlValue(DeliveryData data) {
        if (data.PickupFrom != null && !data.PickupFrom.isEmpty()) {
            _tilPickupFromWrapper.getEditText().setText(getLocationText(data.PickupFrom));
        }else{
            _tilPickupFromWrapper.getEditText().setText(" ");
        }

        if (data.DeliverTo != null && !data.DeliverTo.isEmpty()) {
            _tilDeliverToWrapper.getEditText().setText(getLocationText(data.DeliverTo));
        }else{
            _tilDeliverToWrapper.getEditText().setText(" ");
        }

        if (data.Instructions != null && !data.Instructions.isEmpty()) {
            _tilInstructionsWrapper.getEditText().setText(data.Instructions);

        }else{
            _tilInstructionsWrapper.getEditText().setText(" ");
        }

        // Pieces and Weight are checked through toString, so any non-null number is shown; for
        // example, a weight of 12.5 is shown as "12.5".
        if (data.Pieces != null && !data.Pieces.toString().isEmpty()) {
            _tilPiecesWrapper.getEditText().setText(data.Pieces.toString());

        }else{
            _tilPiecesWrapper.getEditText().setText(" ");
        }

        if (data.Weight != null && !data.Weight.toString().isEmpty()) {
            _tilWeightWrapper.getEditText().setText(data.Weight.toString());

        }else{
            _tilWeightWrapper.getEditText().setText(" ");
        }

        if (data.WeightUOM != null && !data.WeightUOM.isEmpty()) {
            _tvWeightUOM.setText(data.WeightUOM);
        }

        if (_signatureName != null && !_signatureName.isEmpty()) {
            _tilSignatureWrapper.getEditText().setText(_signatureName);
        }
    }

    @Override
    public void onRootSignatureListener(String fullName, final Bitmap signatureBitmap, final Bitmap signatureTransparentBitmap) {
        final SignatureDocumentData signatureDocumentData = new SignatureDocumentData();

        // Set date and time
        Calendar calendar = Calendar.getInstance();
        Date currentDateTime = calendar.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy HH:mm");
        // Uses the default locale: full month name, two-digit day, four-digit year and 24-hour
        // time. The time recorded is when the signature came back, not when the delivery was
        // loaded.
        signatureDocumentData.CreatedDate = formatter.format(currentDateTime);

        // Set order number
        signatureDocumentData.OrderNumber = _taskData.OrderNumber !=null && !_taskData.OrderNumber.isEmpty() ? _taskData.OrderNumber : _taskData.EntityNumber;

        // Set status
        signatureDocumentData.Status = getString(R.string.delivered_text);

        // Set pickup from
        signatureDocumentData.PickupFrom = _data.PickupAddress != null ? _data.PickupAddress : "";

        // Set deliver to
        signatureDocumentData.DeliverTo = _data.DeliverTo;

        // Set name
        signatureDocumentData.SignatureName = fullName;

        // Set signature
        signatureDocumentData.SignatureTransparentBitmap = signatureTransparentBitmap;

        // Set document name
        signatureDocumentData.DocumentName = getString(R.string.proof_of_delivery_text);

        // Set quantity
        signatureDocumentData.Quantity = _data.Pieces != null ? _data.Pieces.toString() : "";

        // Set weight
        signatureDocumentData.TotalWeight = _data.Weight != null ? (_data.Weight.toString() + " " + (_data.WeightUOM != null ? _data.WeightUOM : "")) : "";

        // Set customer title
        signatureDocumentData.CustomerTitle = getActivity().getString(R.string.cusomer_delivery_title);

        // Show the document with a short delay
        new Handler().postDelayed(new Runnable() {
            // Runs on the thread that created the Handler, 500 ms later. By then the static fields
            // below are already set, because they are assigned right after this call.
            public void run() {
                // ... And populate the document
                showSignatureDocumentDialog(signatureDocumentData);
            }
        }, 500);

        // And properly save it ...
        _signatureName = fullName.trim();
        _signatureBitmap = signatureBitmap ;
        _signatureTransparentBitmap = signatureTransparentBitmap;

        // Populate in control regular signature (we even may don't take care about saving name, bcs it can be changed from control UI by user, so what we see is what we get)
        _tilSignatureWrapper.getEditText().setText(fullName.trim());
    }

    private void startRootSignatureFragment(){
        // Passes any earlier name and bitmaps so the signature screen can start from them, and
        // passes this fragment as the listener for the result.
        RootSignatureFragment rootSignatureFragment = RootSignatureFragment.newInstance(_signatureName, _signatureBitmap, _signatureTransparentBitmap, this);
        DetailLandscapeActivity.startActivity(getContext(), rootSignatureFragment, "", "RootSignatureFragment");
    }

    /**
     * Shows the proof-of-delivery document filled from the given data. Pressing OK renders the
     * document layout to an A4 bitmap and writes the PDF, then shows the preview link when a
     * bitmap was made. Touching outside does not close the dialog, so OK is the only button that
     * closes it.
     */
    private void showSignatureDocumentDialog(final SignatureDocumentData signatureDocumentData){
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.signature_document_dialog_layout);
        dialog.setCanceledOnTouchOutside(false);

        final Window window = dialog.getWindow();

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

        // document values and texts
        tvDocumentName.setText(signatureDocumentData.DocumentName);
        tvQuantity.setText(signatureDocumentData.Quantity);
        tvWeight.setText(signatureDocumentData.TotalWeight);
        tvCustomerTitle.setText(signatureDocumentData.CustomerTitle);

        tvDateTime.setText(signatureDocumentData.CreatedDate);
        tvOrderNumber.setText(signatureDocumentData.OrderNumber);
        tvStatus.setText(signatureDocumentData.Status);
        tvPickupFrom.setText(signatureDocumentData.PickupFrom);

        // With no transparent signature the image view keeps whatever its layout sets.
        if(signatureDocumentData.SignatureTransparentBitmap!=null) {
            ivSignature.setImageBitmap(signatureDocumentData.SignatureTransparentBitmap);
        }

        tvName.setText(signatureDocumentData.SignatureName);
        tvDelivery.setText(signatureDocumentData.DeliverTo);

        final Button btnOK = window.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured while the dialog is still showing, so the layout has its on-screen
                // size; getBitmapFromView needs non-zero width and height.
                _signatureTransparentPODFormBitmap = getBitmapFromView(llSignatureDocument);

                if(_signatureTransparentPODFormBitmap != null){
                    createPdf();
                }

                _tvDocumentPreview.setVisibility(_signatureTransparentPODFormBitmap != null ? View.VISIBLE : View.GONE);

                dialog.dismiss();
            }
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        dialog.getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The dialog spans the screen width minus Dimen's size_20, and the transparent window
        // background leaves only the layout's own drawing visible.
        dialog.getWindow().getAttributes().width = displayMetrics.widthPixels - Dimen.getInstance().size_20;

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();
    }

    /**
     * Writes the rendered document bitmap as one image on a PDF page at a fixed path in the app's
     * external pictures folder. Each call replaces the previous file. If the file or writer cannot
     * be created, the file reference is cleared and the method returns before any drawing.
     */
    private void createPdf(){
        _fileSignaturePODForm = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "SignaturePODForm.pdf");

        // An existing file from an earlier signing is removed first, so the new document does not
        // sit on top of an old one.
        if(new File(_fileSignaturePODForm.getPath()).exists()){
            new File(_fileSignaturePODForm.getPath()).delete();
        }

        Document document = new Document();
        PdfWriter writer = null;

        try {
            _fileSignaturePODForm.createNewFile();

            writer = PdfWriter.getInstance(document, new FileOutputStream(_fileSignaturePODForm));

        } catch (DocumentException de) {
            de.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ie) {
            Log.w("Upload", "Cannot write to " + _fileSignaturePODForm, ie);
        }

        // Without a writer there is no PDF, and Done must not send what stands under its name.
        if (writer == null) {
            _fileSignaturePODForm = null;
            return;
        }

        document.open();
        document.setPageSize(PageSize.A4);
        document.addCreationDate();
        document.addAuthor("CNW Mobile");
        document.addCreator("CNW");

        // Before setPageSize takes effect on a new page, the writer reports the page the document
        // opened with. iText's default Document is A4, 595 by 842 points, which gives a bitmap of
        // 595 by 822 after the 20-point cut.
        Rectangle ps = writer.getPageSize();

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(_signatureTransparentPODFormBitmap, (int)ps.getWidth(), (int)ps.getHeight() - 20, true);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG has no alpha channel; getBitmapFromView already drew the page on white, so nothing
        // is lost to transparency. Quality 100 is the least lossy setting.
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        try {
            Image image = Image.getInstance(stream.toByteArray());

            image.setAlignment(Image.ALIGN_CENTER);

            document.add(image) ;

            // The document is closed only after the image was added; close writes the file that
            // updateDelivery later reads.
            document.close();
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the view into a bitmap of its own size, scales it to fit inside 1240 by 1754 pixels
     * while keeping its aspect ratio, and centers it on a white page of that size. For example, a
     * 1000 by 800 view gives scale min(1.24, 2.19) = 1.24, a 1240 by 992 image, and a top offset
     * of (1754 − 992) / 2 = 381.
     */
    private Bitmap getBitmapFromView(View view) {
        Bitmap viewBitmap = null;

        float A4_WIDTH = 1240f, A4_HEIGHT = 1754f;
        float max_x = view.getWidth();
        // Zero width or height makes createBitmap throw IllegalArgumentException, so the view must
        // already be laid out.
        float max_y = view.getHeight();

        //Calculate the scale to fit the view to A4 size
        float scale = Math.min(A4_WIDTH / max_x, A4_HEIGHT / max_y);

        //Define a bitmap with the same size as the view.
        viewBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        //Bind a canvas to it
        Canvas canvas = new Canvas(viewBitmap);

        //Get the view's background
        Drawable backgroundDrawable = view.getBackground();

        if (backgroundDrawable != null)
            //has background drawable, then draw it on the canvas
            backgroundDrawable.draw(canvas);
        else
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);

        // draw the view on the canvas
        view.draw(canvas);

        //create an A4-sized bitmap and the scaled version of the view
        Bitmap pageBmp = Bitmap.createBitmap((int) A4_WIDTH, (int) A4_HEIGHT, Bitmap.Config.ARGB_8888);
        Bitmap fittedBmp = Bitmap.createScaledBitmap(viewBitmap, (int) (viewBitmap.getWidth() * scale), (int) (viewBitmap.getHeight() * scale), true);

        //Center the scaled view on a white bitmap with A4 size
        float spareWidth = A4_WIDTH - fittedBmp.getWidth();
        float spareHeight = A4_HEIGHT - fittedBmp.getHeight();
        Canvas blankCanvas = new Canvas(pageBmp);
        blankCanvas.drawColor(Color.WHITE);
        // A side with no spare room starts at 0. Because the scale fits the tighter side exactly,
        // the image is centered along the other side only.
        blankCanvas.drawBitmap(fittedBmp, spareWidth > 0 ? spareWidth / 2 : 0, spareHeight > 0 ? spareHeight / 2 : 0, null);

        return pageBmp;
    }

    /**
     * Makes the whole preview text one clickable link. Clicking it rebuilds the document from
     * _data and the stored signature, then reopens the same dialog, where OK renders the page and
     * writes the PDF again.
     */
    private void customLink(TextView textView, final String spannableText) {
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder();
        ssBuilder.append(spannableText);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // After a restore the link shows before the delivery has loaded again.
                if (_data == null) return;
                final SignatureDocumentData signatureDocumentData = new SignatureDocumentData();

                Calendar calendar = Calendar.getInstance();
                Date currentDateTime = calendar.getTime();

                SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy HH:mm");
                // The date is taken at click time, so a reopened document shows the time of the
                // preview, not the time of signing.
                signatureDocumentData.CreatedDate = formatter.format(currentDateTime);
                signatureDocumentData.OrderNumber = _taskData.OrderNumber != null && !_taskData.OrderNumber.isEmpty() ? _taskData.OrderNumber : _taskData.EntityNumber;
                signatureDocumentData.Status = getString(R.string.delivered_text);
                signatureDocumentData.PickupFrom = _data.PickupAddress != null ? _data.PickupAddress : "";
                signatureDocumentData.DeliverTo = _data.DeliverTo;

                // Uses the stored name and transparent signature instead of the text box, so a
                // name edited in the box is not shown on the preview.
                signatureDocumentData.SignatureName = _signatureName;
                signatureDocumentData.SignatureTransparentBitmap = _signatureTransparentBitmap;

                signatureDocumentData.DocumentName = getString(R.string.proof_of_delivery_text);
                signatureDocumentData.Quantity = _data.Pieces != null ? _data.Pieces.toString() : "";
                signatureDocumentData.TotalWeight = _data.Weight != null ? (_data.Weight.toString() + " " + (_data.WeightUOM != null ? _data.WeightUOM : "")) : "";
                signatureDocumentData.CustomerTitle = getActivity().getString(R.string.cusomer_delivery_title);

                showSignatureDocumentDialog(signatureDocumentData);
            }
        };

        // The builder holds only this text, so the span runs from 0 to its end and covers all of
        // it.
        ssBuilder.setSpan(
                clickableSpan,
                ssBuilder.length() - spannableText.length(),
                ssBuilder.length(), 0);

        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(ssBuilder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Part of the Parcelable contract; 0 means the parcel carries no special objects such as file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, so a parcel of this fragment holds no state; the signature data lives in the
     * static fields instead.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }
}
