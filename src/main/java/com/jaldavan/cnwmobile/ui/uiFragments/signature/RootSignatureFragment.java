/*
 * Collects a signer's name and a drawn signature, then hands both back through a listener and
 * closes the host activity. The arguments carry an initial name, two bitmaps and the listener, and
 * onCreate unpacks them. onViewCreated embeds a SignatureFragment whose target is this fragment.
 * Once that child's view exists, it calls back onSetSignatureBitmap, which pushes a stored bitmap
 * into the pad. The Clear and Done buttons reach the pad only through the child, so
 * _signatureFragment must be assigned before any button can be used.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.signature;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.lib.UIUtils;
import com.jaldavan.cnwmobile.ui.interfaces.signature.OnRootSignatureListener;
import com.jaldavan.cnwmobile.ui.interfaces.signature.OnSetSignatureBitmapListener;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.google.android.material.textfield.TextInputLayout;

public class RootSignatureFragment extends BaseFragment implements OnSetSignatureBitmapListener
{
    /**
     * Keys under which newInstance stores values in the arguments bundle and onCreate reads them
     * back; both sides must use the same key.
     */
    private static final String ARG_SIGNATURE_NAME = "signature_name";
    private static final String ARG_SIGNATURE_BITMAP = "signature_bitmap";
    private static final String ARG_SIGNATURE_TRANS_BITMAP = "signature_transparent_bitmap";
    private static final String ARG_SIGNATURE_LISTENER = "signature_listener";
    private String _signatureName;
    private Bitmap _signatureBitmap;
    private Bitmap _signatureTransparentBitmap;
    private TextInputLayout _tilNameWrapper;
    private OnRootSignatureListener _onRootSignatureListener;
    /**
     * Child fragment that owns the drawing pad; it is assigned in loadSignatureFragment before its
     * transaction commits, and nulled in onDestroy.
     */
    private SignatureFragment _signatureFragment;
    private boolean _isSavedViewState;

    public RootSignatureFragment()
    {
    }

    /**
     * The listener goes into the bundle with putParcelable, so OnRootSignatureListener
     * implementations must be Parcelable; it is restored along with the other arguments when the
     * fragment is recreated.
     */
    public static RootSignatureFragment newInstance(String name, Bitmap signatureBitmap, Bitmap transparentSignatureBitmap, OnRootSignatureListener onRootSignatureListener)
    {
        RootSignatureFragment fragment = new RootSignatureFragment();

        Bundle args = new Bundle();
        args.putString(ARG_SIGNATURE_NAME, name);
        args.putParcelable(ARG_SIGNATURE_BITMAP, signatureBitmap);
        args.putParcelable(ARG_SIGNATURE_TRANS_BITMAP, transparentSignatureBitmap);
        args.putParcelable(ARG_SIGNATURE_LISTENER, onRootSignatureListener);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        _isSavedViewState = isSavedViewState(savedInstanceState);

        // Arguments exist only when the fragment is built through newInstance; with the bare
        // constructor the name, both bitmaps and the listener all stay null.
        if (getArguments() != null) {
            _signatureName = getArguments().getString(ARG_SIGNATURE_NAME);
            _signatureBitmap = getArguments().getParcelable(ARG_SIGNATURE_BITMAP);
            _signatureTransparentBitmap = getArguments().getParcelable(ARG_SIGNATURE_TRANS_BITMAP);
            _onRootSignatureListener = getArguments().getParcelable(ARG_SIGNATURE_LISTENER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_root_signature, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        _tilNameWrapper = view.findViewById(R.id.tilNameWrapper);
        Button btnClear = view.findViewById(R.id.btnClear);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        Button btnDone = view.findViewById(R.id.btnDone);

        // The child is attached before the name field is wired up; its callback into
        // onSetSignatureBitmap arrives later, once the transaction runs and the child's view has
        // been created.
        loadSignatureFragment();

        // The stored name is filled in before the TextWatcher is added, so prefilling the field
        // does not trigger validation.
        if (_signatureName != null && !_signatureName.isEmpty())
            _tilNameWrapper.getEditText().setText(_signatureName);

        // Validation runs on every text change, so an error can show while typing, before Done is
        // ever pressed.
        _tilNameWrapper.getEditText().addTextChangedListener(new TextWatcher() {
                                                                 @Override
                                                                 public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                                                                 }

                                                                 @Override
                                                                 public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                                                                     validate(_tilNameWrapper);
                                                                 }

                                                                 @Override
                                                                 public void afterTextChanged(Editable editable) {

                                                                 }
                                                             });

                // Validates again when the field loses focus (hasFocus is false), which catches a field
                // the user leaves without typing anything.
                _tilNameWrapper.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus)
                            validate(_tilNameWrapper);
                    }
                });

        // Turns off the TextInputLayout's error area when the view is first built.
        errorEnabled(false);

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing is delegated to the child, which ignores a pad that is already empty.
                _signatureFragment.clear();
            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the host activity without calling the listener, so the caller
                // receives no name or bitmaps.
                getActivity().finish();
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done requires the name to pass validate and the pad to hold strokes; an empty
                // pad shows an error dialog and keeps the screen open.
                if (validate(_tilNameWrapper)) {
                    if (_signatureFragment.isEmpty())
                        UIUtils.showErrorDialog(getContext(), getResources().getString(R.string.no_signature_msg));
                    else {
                        // The name is trimmed before it is sent, so "  abc " arrives as "abc";
                        // both the opaque and the transparent bitmap are read from the pad at this
                        // moment, not taken from the ones passed in.
                        _onRootSignatureListener.onRootSignatureListener(_tilNameWrapper.getEditText().getText().toString().trim(), _signatureFragment.getSignatureBitmap(), _signatureFragment.getTransparentSignatureBitmap());
                        getActivity().finish();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the reference to the child fragment.
        _signatureFragment = null;
        errorEnabled(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSetSignatureBitmap() {
        // Called by the child once its pad view exists. A preset is applied only when a signature
        // bitmap was passed in, and the bitmap handed to the pad is the transparent one.
        if (_signatureBitmap != null)
            _signatureFragment.setSignatureBitmap(_signatureTransparentBitmap);
    }

    private void loadSignatureFragment() {
        // Uses getFragmentManager rather than a child manager and replaces whatever sits in
        // flRootSignature; setTargetFragment is what lets the child cast its target back to
        // OnSetSignatureBitmapListener.
        FragmentManager fm = getFragmentManager();
        _signatureFragment = SignatureFragment.newInstance();
        _signatureFragment.setTargetFragment(this, 1);
        fm.beginTransaction().replace(R.id.flRootSignature, _signatureFragment, "SignatureFragment").commit();
    }

    private void errorEnabled(boolean enable) {
        _tilNameWrapper.setErrorEnabled(enable);
    }
}
