/*
 * Hosts one fragment chosen at launch time. The static start methods put the fragment's class
 * name, the title, the tag and an optional Gson-serialized payload into the Intent. onCreate then
 * rebuilds the fragment by reflection from that name and adds it to the detail container. The
 * hosted fragment reads its payload back through getExtraDataFromIntent and reaches back through
 * communicate, which calls a public fragment method by name. Every overload funnels into one of
 * the two full start methods, which launch DetailScanActivity when no activity class is given.
 */
package com.jaldavan.cnwmobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.common.Communicator;
import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

public class DetailScanActivity extends BaseActivity implements Communicator
{
    private static final String ARG_FRAGMENT_CLASS_NAME = "~FRAGMENT_CLASS_NAME~";

    private static final String ARG_TAG = "~TAG~";
    private static final String ARG_TITLE = "~TITLE~";

    /**
     * Public so that launchers and hosted fragments read the JSON payload under one key;
     * getExtraDataFromIntent spells out the same literal.
     */
    public static final String EXTRA_DATA_KEY = "~EXTRA_DATA~";

    /**
     * The only shared state: it is replaced by the restored instance after recreation, used by
     * communicate, and cleared in onDestroy.
     */
    private Fragment    _fragment;
    private String _tag;
    private CharSequence _title;

    public static void startActivity(Class<?> activityClass, final Context context, final Class fragmentClass, final String title, final String tag, final Object extraData)
    {
        // Passing a subclass reuses this same extras layout for another screen.
        Class classObj = activityClass == null ? DetailScanActivity.class : activityClass;
        Intent intent = new Intent(context, classObj);

        // A null extraData leaves the key absent, so readers get null instead of an object.
        if (extraData != null)
            intent.putExtra(EXTRA_DATA_KEY, new Gson().toJson(extraData).toString());

        // fragmentClass must not be null here, and onCreate later needs the class to have a public
        // no-argument constructor.
        intent.putExtra(ARG_FRAGMENT_CLASS_NAME, fragmentClass.getName());
        intent.putExtra(ARG_TITLE, title);
        intent.putExtra(ARG_TAG, tag);

        context.startActivity(intent);
    }
    
    public static void startActivityForResult(Class<?> activityClass, final Activity context, final Class fragmentClass, final String title, final String tag, final Object extraData, final Bundle bundle, int requestCode)
    {
        Class classObj = activityClass == null ? DetailScanActivity.class : activityClass;
        Intent intent = new Intent(context, classObj);

        if (extraData != null)
            intent.putExtra(EXTRA_DATA_KEY, new Gson().toJson(extraData).toString());

        // The caller's bundle is merged first, so the three argument keys below overwrite any
        // entries in it with the same names.
        if (bundle != null)
            intent.putExtras(bundle);

        intent.putExtra(ARG_FRAGMENT_CLASS_NAME, fragmentClass.getName());
        intent.putExtra(ARG_TITLE, title);
        intent.putExtra(ARG_TAG, tag);

        context.startActivityForResult(intent, requestCode);
    }
    
    public static void startActivityForResult(final Activity context, final Class fragmentClass, final String title, final String tag, final Object extraData, int requestCode)
    {
        startActivityForResult(null, context, fragmentClass, title, tag, extraData, null, requestCode);
    }
    
    public static void startActivityForResult(final Activity context, final Class fragmentClass, final String title, final String tag, final Bundle bundle, int requestCode)
    {
        startActivityForResult(null, context, fragmentClass, title, tag, null, bundle, requestCode);
    }

    public static void startActivityForResult(Class<?> activityClass, final Activity context, final Class fragmentClass, final String title, final String tag, int requestCode)
    {
        startActivityForResult(activityClass, context, fragmentClass, title, tag, null, null, requestCode);
    }

    public static void startActivityForResult(final Activity context, final Class fragmentClass, final String title, final String tag, int requestCode)
    {
        startActivityForResult(null, context, fragmentClass, title, tag, null, null, requestCode);
    }

    public static void startActivity(final Context context, final Class fragmentClass, final String title, final String tag, final Object extraData)
    {
        startActivity(null, context, fragmentClass, title, tag, extraData);
    }

    public static void startActivity(Class<?> activityClass, final Context context, final Class fragmentClass, final String title, final String tag)
    {
        startActivity(activityClass, context, fragmentClass, title, tag, null);
    }

    public static void startActivity(final Context context, final Class fragmentClass, final String title, final String tag)
    {
        startActivity(null, context, fragmentClass, title, tag, null);
    }

    public static <T> T getExtraDataFromIntent(Class<T> cls, Fragment fragment) {

        // Needs the fragment attached to an activity whose Intent has extras; returns null when no
        // payload was sent.
        String json = fragment.getActivity().getIntent().getExtras().getString("~EXTRA_DATA~");

        return json != null ? new Gson().fromJson(json, cls) : null;
    }

    public static Bundle getExtraDataFromIntent(Fragment fragment)
    {
        Bundle bundle = fragment.getActivity().getIntent().getExtras();
        return bundle != null ? bundle : null;
    }

    public <T> T getIntentExtraData(Class<?> cls) {

        Intent intent = this.getIntent();

        // The result is an unchecked cast to T, so the caller's variable type must match cls. A
        // missing extra gives a null string, which Gson turns into null.
        return new Gson().fromJson(intent.getStringExtra(EXTRA_DATA_KEY), (Type)cls);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_scan_detail);

        Intent intent = this.getIntent();

        this._fragment = (Fragment) createObjectFromClassName(intent.getStringExtra(ARG_FRAGMENT_CLASS_NAME));
        this._title = intent.getStringExtra(ARG_TITLE);
        this._tag = intent.getStringExtra(ARG_TAG);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        restoreActionBar((String)this._title);

        Fragment fragment = this._fragment;

        // When isSavedViewState reports no saved state, the new fragment is added under the tag.
        // Otherwise the fragment manager has already restored the old one, so the fresh instance
        // is dropped and the first managed fragment is kept. This keeps communicate pointed at the
        // fragment that is visible.
        if (!isSavedViewState(savedInstanceState))
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_detail_container, fragment, _tag).commit();
        else
            fragment = getSupportFragmentManager().getFragments().get(0);

        this._fragment = fragment;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // After this, communicate hits a null reference that its catch absorbs, so late calls do
        // nothing.
        _fragment = null;
    }

    protected static Object createObjectFromClassName(String className){

        try{

            // Any failure is folded into a null return: an unknown class, no public no-argument
            // constructor, or a constructor that throws.
            Class<?> myClass = Class.forName(className);
            Constructor<?> constructor = myClass.getConstructor();
            return constructor.newInstance();

        } catch(Exception e){
            return null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home : finish(); return true;
            default : return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void communicate(String methodName, Object data)
    {
        try
        {
            // getMethods lists only public methods, inherited ones included. The first one whose
            // name matches is invoked with data as its single argument, so overloads sharing a
            // name are picked in the array's unspecified order. A parameter mismatch throws, and
            // the empty catch turns that into a no-op.
            Method[] methods = this._fragment.getClass().getMethods();

            for (Method method : methods)
            {
                if (method.getName().equals(methodName))
                {
                    method.invoke(this._fragment, data);

                    break;
                }
            }

        } catch (Exception ex) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true shows the options menu without inflating any items into it.
        return true;
    }
}
