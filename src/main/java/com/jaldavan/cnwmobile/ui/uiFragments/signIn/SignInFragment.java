/*
 * Runs the sign-in screen: it checks that the login and password fields are filled in, submits
 * them on a background task, and routes the user according to the application type in the returned
 * user info. Two flags, _isLoginValidate and _isPasswordValidate, are shared by the focus
 * listeners, the sign-in button and validate. validate is the only method that changes them, and
 * it changes the matching error icon at the same time. A successful login caches the login name so
 * the next visit prefills it. It then either schedules a location alarm or caches the user info as
 * JSON, opens the next activity and finishes the current one.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.signIn;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.common.ValidationType;
import com.jaldavan.cnwmobile.datamodel.LoginData;
import com.jaldavan.cnwmobile.datamodel.UserInfo;
import com.jaldavan.cnwmobile.lib.DataCach;
import com.jaldavan.cnwmobile.managers.LoginManager;
import com.jaldavan.cnwmobile.service.GeoLocationReceiver;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.NavigationActivity;
import com.jaldavan.cnwmobile.ui.TabActivity;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.changepassword.CreatePasswordFragment;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Locale;

public class SignInFragment extends BaseFragment {
    private EditText _etLogin;
    private EditText _etPassword;
    private ImageView _ivIncorrectLogin;
    private ImageView _ivIncorrectPassword;
    private TextView _tvInvalidMessage;

    /**
     * Both flags start true in onViewCreated, matching the hidden error icons.
     */
    private boolean _isLoginValidate;
    private boolean _isPasswordValidate;

    public static SignInFragment newInstance() {
        return new SignInFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.requestRegisterGlobalLayoutListener();

        return inflater.inflate(R.layout.signin_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _isLoginValidate = true;
        _isPasswordValidate = true;

        _ivIncorrectLogin = view.findViewById(R.id.ivIncorrectLogin);
        _ivIncorrectPassword = view.findViewById(R.id.ivIncorrectPassword);
        _tvInvalidMessage = view.findViewById(R.id.tvInvalidMessage);

        _etLogin = view.findViewById(R.id.etLogin);
        _etLogin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                boolean isLoginEmpty = _etLogin.getText().toString().isEmpty();
                boolean isPasswordEmpty = _etPassword.getText().toString().isEmpty();

                // Validation on focus loss runs only when at least one field has text, so moving
                // through a blank form shows no icons. For example, if both fields are empty the
                // check is skipped; if the login is "a" and the password is empty, the login field
                // is checked and passes.
                if(!hasFocus && !(isLoginEmpty && isPasswordEmpty)){
                    validate(_etLogin, ValidationType.Login);
                }
            }
        });

        _etPassword = view.findViewById(R.id.etPassword);
        _etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                boolean isLoginEmpty = _etLogin.getText().toString().isEmpty();
                boolean isPasswordEmpty = _etPassword.getText().toString().isEmpty();

                // Same guard as the login listener, but here the password field is the one
                // validated.
                if(!hasFocus && !(isLoginEmpty && isPasswordEmpty)){
                    validate(_etPassword, ValidationType.Password);
                }
            }
        });

        // A login cached by an earlier successful sign-in is prefilled, and focus moves to the
        // password field.
        String userId = DataCach.getString("USER_ID");
        if(userId != null) {
            _etLogin.setText(userId);
            _etPassword.requestFocus();
        }

        final Button btnSignIn = view.findViewById(R.id.btnSignIn);
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are validated here so the flags match the current text, even if
                // neither field ever lost focus.
                validate(_etLogin, ValidationType.Login);
                validate(_etPassword, ValidationType.Password);

                // The login request starts only when both fields are non-empty; otherwise the icon
                // of each failing field is shown.
                if (_isLoginValidate && _isPasswordValidate) {
                    executeAsyncTask();
                } else {
                    if (!_isLoginValidate) {
                        _ivIncorrectLogin.setVisibility(View.VISIBLE);
                    }
                    if (!_isPasswordValidate) {
                        _ivIncorrectPassword.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void executeAsyncTask(){
        CallAPI callApiTask = new CallAPI();
        // Values are trimmed only at this point, after validate has checked the raw text. For
        // example, "  bob " is sent as "bob".
        callApiTask.execute(new LoginData("15694",
                _etLogin.getText().toString().trim(), _etPassword.getText().toString().trim(),
                "MOBILE", null));
    }

    /**
     * Sets one field's flag and its error icon together. Empty text sets the flag to false and
     * shows the icon, and any text sets it to true and hides the icon. If the flag already holds
     * that value, nothing is touched, so repeated calls change nothing.
     */
    private void validate(EditText editText, ValidationType validationType) {
        switch (validationType) {
            case Login:
                if (editText.getText().toString().isEmpty()) {
                    if (_isLoginValidate) {
                        _ivIncorrectLogin.setVisibility(View.VISIBLE);
                        _isLoginValidate = false;
                    }
                } else {
                    if (!_isLoginValidate) {
                        _ivIncorrectLogin.setVisibility(View.GONE);
                        _isLoginValidate = true;
                    }
                }
                break;
            case Password:
                if (editText.getText().toString().isEmpty()) {
                    if (_isPasswordValidate) {
                        _ivIncorrectPassword.setVisibility(View.VISIBLE);
                        _isPasswordValidate = false;
                    }
                } else {
                    if (!_isPasswordValidate) {
                        _ivIncorrectPassword.setVisibility(View.GONE);
                        _isPasswordValidate = true;
                    }
                }
                break;
        }
    }

    // Checks whether a service of the given class is currently running.
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        // Integer.MAX_VALUE removes the limit on how many running services are returned, and names
        // are compared exactly against the service class name.
        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo serviceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(serviceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Performs the login off the main thread. doInBackground passes the single LoginData given to
     * execute to LoginManager.loginSync, and onPostExecute updates the UI on the main thread from
     * the returned UserInfo.
     */
    private class CallAPI extends AsyncTask<LoginData, Integer, UserInfo> {
        @Override
        protected UserInfo doInBackground(LoginData... params) {
            return LoginManager.loginSync(getActivity(), params[0]);
        }

        @Override
        protected void onPostExecute(UserInfo userInfo) {
            // A null result, or one without a UserGUID, counts as a failure. The message view is
            // made visible and shows the result's ErrorMessage if it has one, or empty text
            // otherwise.
            if (userInfo == null || userInfo.UserGUID == null) {
                _tvInvalidMessage.setVisibility(View.VISIBLE);

                String error = "";
                if (userInfo != null && userInfo.ErrorMessage != null){
                    error = userInfo.ErrorMessage;
                }

                _tvInvalidMessage.setText(error);
            } else {
                _tvInvalidMessage.setVisibility(View.INVISIBLE);
                _tvInvalidMessage.setText("");

                Locale.getISOCountries();
                // The cached login is the field text as typed, not trimmed, and onViewCreated
                // reads it back under "USER_ID".
                DataCach.setData("USER_ID", _etLogin.getText().toString());

                // getActivity is checked because the task can finish after the fragment has
                // detached, when it returns null.
                if(getActivity() != null && userInfo.ApplicationID != null) {
                    // Only "PLVEND" and "PLSHIP" lead anywhere. Any other ApplicationID, or none,
                    // leaves the user on this screen with no message.
                    switch (userInfo.ApplicationID) {
                        case "PLVEND": {
                            // FLAG_CANCEL_CURRENT with request code 0 cancels any pending intent
                            // made earlier for the same receiver and request code, then creates a
                            // fresh one.
                            Intent geoLocIntent = new Intent(getActivity().getApplicationContext(), GeoLocationReceiver.class);
                            PendingIntent locPendingIntent = PendingIntent.getBroadcast(
                                    getActivity().getApplicationContext(), 0, geoLocIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                            AlarmManager geoLocAlarmMgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                            Calendar geoLocCal = Calendar.getInstance();

                            // On API 19 and above, one exact alarm fires 60000 ms after now. Older
                            // versions get a repeating alarm that first fires one minute from now
                            // and then every 60000 ms. For example, a login at time T fires first
                            // at T + 60000.
                            if(Build.VERSION.SDK_INT >= 19) {
                                geoLocAlarmMgr.setExact(AlarmManager.RTC_WAKEUP,
                                        geoLocCal.getTimeInMillis() + 60000, locPendingIntent);
                            } else {
                                geoLocAlarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, geoLocCal.getTimeInMillis() + 60000,
                                        60000L, locPendingIntent);
                            }

                            // ChangePassword is a nullable Boolean, so null is treated as false. A
                            // true value opens the expired-password screen instead of the task
                            // list.
                            if (userInfo.ChangePassword != null && userInfo.ChangePassword) {
                                DetailActivity.startActivity(getActivity(), CreatePasswordFragment.class,
                                        getString(R.string.expired_password_title),
                                        "CreatePasswordFragment", userInfo.ChangePassword);
                            } else {
                                NavigationActivity.startActivity(getActivity(), R.id.nav_task_list);
                            }
                            // The sign-in activity is finished, so back navigation from the next
                            // screen does not return here.
                            getActivity().finish();
                            break;
                        }
                        case "PLSHIP": {
                            // The whole UserInfo is serialized to JSON with Gson and cached under
                            // "USER_INFO"; only this branch stores it.
                            Gson gson = new Gson();
                            String jsonObj = gson.toJson(userInfo);

                            DataCach.setData("USER_INFO", jsonObj);

                            if (userInfo.ChangePassword != null && userInfo.ChangePassword) {
                                DetailActivity.startActivity(getActivity(), CreatePasswordFragment.class,
                                        getString(R.string.expired_password_title),
                                        "CreatePasswordFragment", userInfo.ChangePassword);
                            } else {
                                // Without a required password change, this route opens TabActivity
                                // rather than the navigation screen.
                                TabActivity.startActivity(getActivity());
                            }
                            getActivity().finish();
                            break;
                        }
                    }
                }
            }
        }
    }
}
