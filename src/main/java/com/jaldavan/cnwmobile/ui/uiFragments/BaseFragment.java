/*
 * Abstract fragment base that gives subclasses shared helpers: looking up views through the host
 * activity, checking connectivity, hiding the soft keyboard, and validating text fields either by
 * swapping backgrounds or by showing TextInputLayout errors. A nested global-layout listener
 * compares the window's visible frame with the root view height to detect when the soft keyboard
 * opens and closes. It records the measured height in a static field and calls overridable hooks
 * once per transition. Subclasses call validate and isInternetOnline from their own handlers, so
 * the fragment must be attached to an activity when those run.
 */
package com.jaldavan.cnwmobile.ui.uiFragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.lib.IDisposable;
import com.jaldavan.cnwmobile.lib.LogUtils;
import com.google.android.material.textfield.TextInputLayout;

public abstract class BaseFragment extends Fragment {
    private final String TAG = LogUtils.makeLogTag(BaseFragment.class);

    protected String defaultTag = null;
    protected FrameLayout _flGroupContainer;

    // region Live cycle

    public String getDefaultTag() {
        return defaultTag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fragment that asked for keyboard callbacks listens to its view's layout passes while
        // it is started.
        if (mRequestedGlobalLayoutListener && getView() != null) {
            mGlobalLayoutListener = new GlobalLayoutListener(getView());
            getView().getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mGlobalLayoutListener != null) {
            getView().getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
            mGlobalLayoutListener.dispose();
            mGlobalLayoutListener = null;
        }
    }
    // endregion

    // region ** Virtual Keyboard **

    private static int _expandedSoftKeyboardHeight;
    /**
     * Reused output rectangle that getWindowVisibleDisplayFrame writes into on each layout pass.
     */
    private Rect mScreenRect = new Rect();
    /**
     * Remembers the last detected keyboard state, so the open and close hooks fire only on a
     * change and not on every layout pass.
     */
    private boolean _softKeyboardShown = false;
    private GlobalLayoutListener mGlobalLayoutListener;
    private boolean mRequestedGlobalLayoutListener = false;

    protected void requestRegisterGlobalLayoutListener() {
        mRequestedGlobalLayoutListener = true;
    }

    protected void unRequestRegisterGlobalLayoutListener() {
        mRequestedGlobalLayoutListener = false;
    }

    private class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener, IDisposable {
        private View mRootView;

        GlobalLayoutListener(View rootView) {
            mRootView = rootView;
        }

        @Override
        public void onGlobalLayout() {
            // Fills mScreenRect with the part of the window left visible, which shrinks when the
            // keyboard covers the bottom.
            mRootView.getWindowVisibleDisplayFrame(mScreenRect);
            // The keyboard counts as open when the visible area is more than 300px shorter than the root view
            int heightDiff = mRootView.getRootView().getHeight() - (mScreenRect.bottom - mScreenRect.top);
            // Example: with a 1920px root view and a visible frame from 0 to 1100, heightDiff is
            // 820. The first such pass marks the keyboard shown, stores 820 and calls
            // onSoftKeyboardOpened. Later passes over 300 do nothing until the difference drops to
            // 300 or less.
            if (heightDiff > 300 && !_softKeyboardShown) {
                _softKeyboardShown = true;
                // Static, so the last measured height is shared by every BaseFragment instance.
                _expandedSoftKeyboardHeight = heightDiff;
                onSoftKeyboardOpened();
            } else if (heightDiff <= 300 && _softKeyboardShown) {
                _softKeyboardShown = false;
                _expandedSoftKeyboardHeight = 0;
                onSoftKeyboardClosed();
            }
        }

        @Override
        public void dispose() {
            // Drops the view reference; onGlobalLayout dereferences mRootView, so it must not run
            // after this.
            mRootView = null;
        }
    }

    /**
     * Hook for subclasses that onGlobalLayout calls once per open-to-closed transition; the
     * default only logs.
     */
    protected void onSoftKeyboardClosed() {
        LogUtils.d(TAG, "onSoftKeyboardClosed");
    }

    protected void onSoftKeyboardOpened() {
        LogUtils.d(TAG, "onSoftKeyboardOpened");
    }
    // endregion

    // region Views
    protected View findViewById(int id) {
        // Searches the whole activity hierarchy rather than just this fragment's view, so it can
        // return views owned by other fragments and needs an attached activity.
        return this.getActivity().findViewById(id);
    }

    protected <T extends View> T findViewByID(int id) {
        // The cast is unchecked, so a wrong T surfaces as a ClassCastException where the result is
        // assigned to the caller's type.
        @SuppressWarnings("unchecked")
        T t = (T) findViewById(id);
        return t;
    }
    // endregion

    // region Util
    protected boolean isSavedViewState(Bundle savedInstanceState) {
        // True only when a bundle exists and contains that key; a fresh creation or a bundle
        // without that entry gives false.
        return (savedInstanceState != null && savedInstanceState.containsKey("android:view_state"));
    }

    public boolean isInternetOnline() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, which counts as offline here.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Nothing is hidden while no view has focus.
        if (activity.getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    public static boolean validateIfNeeded(EditText editText, int fieldValidityKey) {
        if (editText == null) {
            throw new IllegalArgumentException("Argument is null");
        }
        // The tag under fieldValidityKey must already hold a Boolean, since it is unboxed. It
        // records whether the invalid background is currently applied.
        boolean _hasValidationError = (boolean) editText.getTag(fieldValidityKey);
        String value = editText.getText().toString();

        //validate required fields
        if (value.length() == 0) {
            // Empty, whether flagged before or not: apply the invalid background, set the flag and
            // return false.
            editText.setBackgroundResource(R.drawable.et_register_additional_invalid);
            editText.setTag(fieldValidityKey, true);
            return false;
        } else if (value.length() != 0 && _hasValidationError) {
            // Non-empty after being flagged: restore the normal background and clear the flag. The
            // value is not trimmed, so a single space counts as filled.
            editText.setBackgroundResource(R.drawable.et_login_style);
            editText.setTag(fieldValidityKey, false);
        }
        return true;
    }

    public boolean validate(TextInputLayout textInputLayout) {
        boolean valid = true;
        // Trimmed, so whitespace-only input is treated as blank.
        if (textInputLayout.getEditText().getText().toString().trim().isEmpty()) {
            textInputLayout.setError(getResources().getString(R.string.msg_blank));
            textInputLayout.setErrorEnabled(true);
            valid = false;
        }
        if (valid) {
            textInputLayout.setErrorEnabled(false);
        }
        return valid;
    }

    public String getLocationText(String value) {
        // Example: "A\r\nB" becomes "A<br>B", which Html.fromHtml renders as A and B separated by
        // a line break. Strings with neither marker are returned unchanged, and HTML entities are
        // decoded only on the two converting paths.
        if (value.contains("\r\n"))
            value = Html.fromHtml(value.replace("\r\n", "<br>")).toString();
        else if (value.contains("<br>"))
            value = Html.fromHtml(value).toString();
        return value;
    }
    // endregion
}
