/*
 * Wraps a SignaturePad view so the parent signature screen can read, preset and clear the drawing
 * without touching the view directly. After its view is created, it casts its target fragment to
 * OnSetSignatureBitmapListener and calls it, letting the parent push a saved bitmap. The accessors
 * below all assume onViewCreated has already run and the pad is non-null.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.signature;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.ui.interfaces.signature.OnSetSignatureBitmapListener;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.github.gcacace.signaturepad.views.SignaturePad;

public class SignatureFragment extends BaseFragment
{
    private OnSetSignatureBitmapListener _onSetSignatureBitmapListener;
    private SignaturePad _signaturePad;

    public static SignatureFragment newInstance()
    {
        return new SignatureFragment();
    }

    public SignatureFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_signature, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        try {
            // The target must have been set with setTargetFragment before this fragment is shown;
            // the parent does this when it creates the fragment.
            _onSetSignatureBitmapListener = (OnSetSignatureBitmapListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement OnSetSignatureBitmapListener interface");
        }

        _signaturePad = view.findViewById(R.id.signature_pad);
        // The callback comes only after _signaturePad is assigned, because the parent responds by
        // calling setSignatureBitmap on this fragment.
        _onSetSignatureBitmapListener.onSetSignatureBitmap();
    }

    public boolean isEmpty() {
        return _signaturePad.isEmpty();
    }
    public Bitmap getSignatureBitmap() {
        return _signaturePad.getSignatureBitmap();
    }
    public Bitmap getTransparentSignatureBitmap() {
        return _signaturePad.getTransparentSignatureBitmap();
    }

    public void setSignatureBitmap(final Bitmap signature) {
        // The pad is updated through post, so the bitmap is applied on a later pass of the UI
        // thread rather than inside the parent's callback during onViewCreated.
        _signaturePad.post(new Runnable() {
            @Override
            public void run() {
                _signaturePad.setSignatureBitmap(signature);
            }
        });
    }

    public void clear() {
        // Clears only when something is drawn, so pressing Clear on an empty pad does nothing.
        if (!_signaturePad.isEmpty())
            _signaturePad.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once the pad is nulled here, isEmpty, clear, setSignatureBitmap and the bitmap getters
        // must not be called again.
        _signaturePad.clear();
        _signaturePad = null;
    }
}
