/*
 * Hosts one fragment whose class, title and tag are chosen by the caller at launch. The static
 * starters write the fragment class name, title, tag and an optional extra object serialized to
 * JSON into the Intent. onCreate reads them back, builds the fragment through its public
 * no-argument constructor and adds it to the detail container, or takes the restored fragment
 * after recreation. Fragments read the JSON object back through getExtraDataFromIntent. The
 * activity forwards the watch menu item and Communicator calls to the hosted fragment.
 */
package com.jaldavan.cnwmobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.common.Communicator;
import com.google.gson.Gson;

import java.lang.reflect.Method;

public class OptionDetailActivity extends BaseActivity implements Communicator {
    /**
     * Public key for the JSON form of the caller's extra object; both starter families write it
     * and the three readers below parse it.
     */
    public static final String EXTRA_DATA_KEY = "~EXTRA_DATA~";

    /**
     * Private keys, written only by the starters and read only in onCreate.
     */
    private static final String ARG_FRAGMENT_CLASS_NAME = "~FRAGMENT_CLASS_NAME~";
    private static final String ARG_TITLE = "~TITLE~";
    private static final String ARG_TAG = "~TAG~";

    /**
     * Receives the watch menu item and every communicate call; cleared in onDestroy.
     */
    private Fragment _fragment;
    private CharSequence _title;
    private String _tag;
    /**
     * Stays null until onCreateOptionsMenu runs, so getMenu returns null before that.
     */
    private Menu _menu;

    /**
     * A non-null activityClass launches that class with the same extras; null means this
     * activity. fragmentClass must be non-null because its name is read. A null extraData leaves
     * the JSON key out of the Intent.
     */
    public static void startActivity(Class<?> activityClass, final Context context, final Class fragmentClass, final String title, final String tag, final Object extraData) {
        if (activityClass == null)
            activityClass = OptionDetailActivity.class;
        Intent intent = new Intent(context, activityClass);

        if (extraData != null) {
            Gson gson = new Gson();
            intent.putExtra(EXTRA_DATA_KEY, gson.toJson(extraData).toString());
        }
        intent.putExtra(OptionDetailActivity.ARG_FRAGMENT_CLASS_NAME, fragmentClass.getName());
        intent.putExtra(OptionDetailActivity.ARG_TITLE, title);
        intent.putExtra(OptionDetailActivity.ARG_TAG, tag);
        context.startActivity(intent);
    }


    /**
     * Same packing as startActivity, plus an optional Bundle, with the result delivered to the
     * calling activity's onActivityResult under requestCode.
     */
    public static void startActivityForResult(Class<?> activityClass, final Activity activity, final Class fragmentClass,
                                              final String title, final String tag, final Object extraData, final Bundle extras,
                                              final int requestCode) {
        if (activityClass == null)
            activityClass = OptionDetailActivity.class;
        Intent intent = new Intent(activity, activityClass);

        if (extraData != null) {
            Gson gson = new Gson();
            intent.putExtra(EXTRA_DATA_KEY, gson.toJson(extraData).toString());
        }

        // The Bundle is merged before the three argument keys are written, so those writes win; a
        // "~TITLE~" entry in extras is replaced by title.
        if (extras != null)
            intent.putExtras(extras);

        intent.putExtra(OptionDetailActivity.ARG_FRAGMENT_CLASS_NAME, fragmentClass.getName());
        intent.putExtra(OptionDetailActivity.ARG_TITLE, title);
        intent.putExtra(OptionDetailActivity.ARG_TAG, tag);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The shorter overloads all delegate here or to the full startActivity, passing null for the
     * launched class, JSON object or Bundle they omit.
     */
    public static void startActivityForResult(final Activity activity, final Class fragmentClass, final String title, final String tag, final Object extraData, final int requestCode) {
        startActivityForResult(null, activity, fragmentClass, title, tag, extraData, null, requestCode);
    }

    public static void startActivityForResult(final Activity activity, final Class fragmentClass, final String title, final String tag, final Bundle extras, final int requestCode) {
        startActivityForResult(null, activity, fragmentClass, title, tag, null, extras, requestCode);
    }

    public static void startActivityForResult(final Class<?> activityClass, final Activity activity, final Class fragmentClass, final String title, final String tag, final int requestCode) {
        startActivityForResult(activityClass, activity, fragmentClass, title, tag, null, null, requestCode);
    }

    public static void startActivityForResult(final Activity activity, final Class fragmentClass, final String title, final String tag, final int requestCode) {
        startActivityForResult(null, activity, fragmentClass, title, tag, null, null, requestCode);

    }

    public static void startActivity(final Context context, final Class fragmentClass, final String title, final String tag, final Object extraData) {
        startActivity(null, context, fragmentClass, title, tag, extraData);
    }

    public static void startActivity(Class<?> activityClass, final Context context, final Class fragmentClass, final String title, final String tag) {
        startActivity(activityClass, context, fragmentClass, title, tag, null);
    }

    public static void startActivity(Context context, final Class fragmentClass, final String title, final String tag) {
        startActivity(null, context, fragmentClass, title, tag, null);
    }

    /**
     * Parses the hosting activity's JSON extra into cls and returns null when the key is absent.
     * The fragment must already be attached to an activity.
     */
    public static <T> T getExtraDataFromIntent(Class<T> cls, Fragment fragment) {
        T object = null;
        String str = fragment.getActivity().getIntent().getExtras().getString(EXTRA_DATA_KEY);

        if (str != null) {
            Gson gson = new Gson();
            object = gson.fromJson(str, cls);
        }

        return object;
    }

    /**
     * Returns the whole extras Bundle, including the argument keys and anything passed through
     * startActivityForResult, or null when the Intent has none.
     */
    public static Bundle getExtraDataFromIntent(Fragment fragment) {
        Bundle bundle = fragment.getActivity().getIntent().getExtras();
        if (bundle != null)
            return bundle;
        else
            return null;
    }

    /**
     * T is inferred at the call site while Gson builds cls, so a mismatch surfaces as a
     * ClassCastException in the caller. Gson returns null for a null string, so an absent key
     * yields null.
     */
    public <T> T getIntentExtraData(Class<?> cls) {
        Gson gson = new Gson();
        String str = getIntent().getStringExtra(EXTRA_DATA_KEY);
        return (T) gson.fromJson(str, cls);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_detail);
        Intent intent = getIntent();
        // A fresh instance is built on every creation, including recreation, where it is discarded
        // below.
        _fragment = (Fragment) createObjectFromClassName(intent.getStringExtra(ARG_FRAGMENT_CLASS_NAME));
        _title = intent.getStringExtra(ARG_TITLE);
        _tag = intent.getStringExtra(ARG_TAG);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        restoreActionBar((String) _title);

        // The toolbar grows by the status bar height and is padded by the same amount. With a 56
        // px toolbar and a 24 px status bar, it becomes 80 px with 24 px top padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int actionBarHeight = toolbar.getLayoutParams().height;
            toolbar.getLayoutParams().height = actionBarHeight + getStatusBarHeight();
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        }

        // Without saved state, the new fragment is added under _tag. With saved state, the
        // fragment manager has already restored the old fragment, so adding again would duplicate
        // it and the first managed fragment is used instead.
        if (!isSavedViewState(savedInstanceState)) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_detail_container, _fragment, _tag).commit();
        } else {
            _fragment  = getSupportFragmentManager().getFragments().get(0);
        }
    }

    /**
     * Needs a public no-argument constructor. A missing class, missing constructor or throwing
     * constructor all throw, with that failure as the cause.
     */
    protected static Object createObjectFromClassName(String className) {
        try {
            Class<?> targetClass = Class.forName(className);
            return targetClass.getConstructor().newInstance();
        } catch (Exception exception) {
            throw new IllegalStateException("Cannot create fragment " + className, exception);
        }
    }

    /**
     * Dropping the reference keeps the destroyed fragment from being reached through this
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        _fragment = null;
    }

    /**
     * The menu is kept so getMenu can hand it to callers later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_options_popup_detail, menu);
        _menu = menu;
        return true;
    }

    public Menu getMenu() {
        return _menu;
    }

    /**
     * Only optionWatch goes to the fragment; Up finishes this activity, and other ids fall through
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.optionWatch:
                _fragment.onOptionsItemSelected(item);
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * getMethods includes inherited public methods, and the first one matching methodName is
     * invoked with arg as its only argument. Its order is unspecified, so with overloads the
     * choice is not fixed. A method taking a different number of parameters throws, and every
     * exception is discarded, leaving the call without effect.
     */
    public void communicate(final String methodName, final Object arg) {
        try {
            Class cls = _fragment.getClass();
            Method[] methods = cls.getMethods();
            for (Method method : methods) {
                if (method.getName().equals(methodName)) {
                    method.invoke(_fragment, arg);
                    break;
                }
            }
        } catch (Exception e) {
        }
    }
}
