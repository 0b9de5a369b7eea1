/*
 * Hosts a camera barcode scanner view and passes each decoded result to the fragment set as this
 * fragment's target. The camera runs between onResume and onPause. Once a result arrives, resuming
 * no longer restarts it until the caller invokes startCamera, which clears the stop flag.
 * isCameraStop lets the target check whether scanning has been paused this way.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.scanner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldavan.cnwmobile.ui.interfaces.scanner.OnRootResultHandler;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerFragment extends BaseFragment implements ZXingScannerView.ResultHandler{
  private ZXingScannerView _scannerView;
  /**
   * This field is static, so every ScannerFragment instance shares it, and it holds the target
   * most recently bound in onCreateView.
   */
  private static OnRootResultHandler _rootResultHandler;

  private boolean _isCamStop;

  public static ScannerFragment newInstance(){
    return new ScannerFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState){
    try {
      // The target must implement OnRootResultHandler. A target of the wrong type is rethrown as a
      // ClassCastException whose message names that requirement.
      _rootResultHandler = (OnRootResultHandler) getTargetFragment();
    } catch (ClassCastException e) {
      throw new ClassCastException("Calling fragment must implement OnRootResultHandler interface");
    }

    _scannerView = new ZXingScannerView(getActivity());
    return _scannerView;
  }

  @Override
  public void onResume() {
    super.onResume();
    if (!_isCamStop) {
      _scannerView.setResultHandler(this);
      _scannerView.startCamera();
    }
  }

  @Override
  public void handleResult(Result result) {
    // The flag is set before the callback, so a handler that calls startCamera from it keeps the
    // camera running. From here on only an explicit startCamera call resumes scanning.
    _isCamStop = true;
    _rootResultHandler.onRootHandleResult(result);
  }

  @Override
  public void onPause() {
    super.onPause();
    // The camera is released on every pause, whether or not a result had already stopped scanning.
    _scannerView.stopCamera();
  }

  public void startCamera(){
    _scannerView.setResultHandler(this);
    _scannerView.startCamera();
    // The flag is cleared after the camera starts, so the next onResume starts it again as well.
    _isCamStop = false;
  }

  public void stopCamera() {
    _scannerView.stopCamera();
  }

  public boolean isCameraStop() {
    return _isCamStop;
  }
}
