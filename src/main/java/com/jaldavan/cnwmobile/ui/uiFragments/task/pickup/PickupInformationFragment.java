/*
 * Holds the waiting time, attempts and comment inputs for a pickup and exposes their wrappers
 * through getters, so other code can read or validate them. It only binds the views and clears
 * their error state when the view is made and again on destroy.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.task.pickup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.google.android.material.textfield.TextInputLayout;

public class PickupInformationFragment extends BaseFragment {
    // region Data Members
    private TextInputLayout _tilWaitingTimeWrapper;
    /**
     * Returns null until onViewCreated has bound the view, as do the other two getters.
     */
    public TextInputLayout getTilWaitingTime() { return _tilWaitingTimeWrapper; }

    private TextInputLayout _tilAttemptsWrapper;
    public TextInputLayout getTilAttempts() { return _tilAttemptsWrapper; }

    private TextInputLayout _tilCommentWrapper;
    public TextInputLayout getTilComment() { return _tilCommentWrapper; }
    // endregion

    // region Static Methods
    public static PickupInformationFragment newInstance() {
        return new PickupInformationFragment();
    }
    // endregion

    // region LifeCycle Methods
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pickup_information, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Bind the controls.
        _tilWaitingTimeWrapper = view.findViewById(R.id.tilWaitingTimeWrapper);
        _tilAttemptsWrapper = view.findViewById(R.id.tilAttemptsWrapper);
        _tilCommentWrapper = view.findViewById(R.id.tilCommentWrapper);

        // Starts with error areas off, so an error shown later appears only once the wrappers are
        // switched on.
        errorEnabled(false);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Called after the view is gone, so it acts on the wrappers bound by the last
        // onViewCreated, if there was one.
        if (_tilWaitingTimeWrapper != null)
            errorEnabled(false);
    }

    // region Private Methods
    private void errorEnabled(boolean isEnabled)
    {
        _tilWaitingTimeWrapper.setErrorEnabled(isEnabled);
        _tilAttemptsWrapper.setErrorEnabled(isEnabled);
        _tilCommentWrapper.setErrorEnabled(isEnabled);
    }
    // endregion
}
