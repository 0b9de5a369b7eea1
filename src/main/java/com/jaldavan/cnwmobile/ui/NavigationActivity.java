/*
 * Main drawer screen: the selected drawer item decides which fragment fills the container and what
 * the toolbar says. startActivity launches it as the root of a fresh task with an initial item id.
 * onCreate selects that item, or the one saved across recreation. Each later selection swaps the
 * fragment after a delay, unless a fragment of the same class is already present. Sign-out is a
 * menu item that logs out instead of showing a screen, and agent drivers never see the drivers
 * item.
 */
package com.jaldavan.cnwmobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.common.NavigationActivityParams;
import com.jaldavan.cnwmobile.lib.DataCach;
import com.jaldavan.cnwmobile.managers.LoginManager;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.confirmation.ConfirmationFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.drivers.DriversFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.location.LocationFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.profile.ProfileFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.settings.SettingsFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.task.TaskListFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.vehicle.VehicleCheckedFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.vehicle.VehicleListFragment;
import com.google.android.material.navigation.NavigationView;

import java.util.List;

public class NavigationActivity extends BaseNavigationActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout _drawerLayout;
    private CharSequence _title;
    private Menu _menu;
    /**
     * Menu id of the current screen, saved in onSaveInstanceState so that recreation reopens the
     * same item.
     */
    private int _navItemId;

    public static void startActivity(Context context, int navItemId) {

        Bundle bundle = new Bundle();
        bundle.putInt("NAV_ITEM_ID", navItemId);

        Intent intent = new Intent(context, NavigationActivity.class);
        // Clearing the task leaves this as the only activity on the back stack, so no earlier
        // screen is returned to on Back.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_navigation);

        // After recreation the saved id takes precedence over the launch Intent; on first launch
        // the Intent must carry extras.
        Bundle bundle = savedInstanceState == null ? this.getIntent().getExtras() : savedInstanceState;

        this._navItemId = bundle.getInt("NAV_ITEM_ID");
        this._drawerLayout = findViewById(R.id.drawer_layout);

        NavigationView navigationView = findViewById(R.id.navigation_drawer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        LinearLayout headerView = findViewById(R.id.llNavHeaderRoot);

        this._navigationActivityParams = new NavigationActivityParams(_drawerLayout, navigationView, headerView, toolbar);

        initializeActionBar();

        navigationView.setNavigationItemSelectedListener(this);

        this._menu = navigationView.getMenu();

        // The initial screen goes through the same handler as a tap, so the fragment, title and
        // checked state all come from one path.
        onNavigationItemSelected(this._menu.findItem(this._navItemId));
        _menu.findItem(this._navItemId).setChecked(true);

        Boolean isAgentDriver = LoginManager.getIsAgentDriver();

        // A null flag is treated as not being an agent driver.
        if ((isAgentDriver != null) && isAgentDriver)
            _menu.findItem(R.id.nav_drivers).setVisible(false);
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {

        // findItem returns null for an id that is not in the menu, and nothing changes in that
        // case.
        if (item == null)
            return false;

        // This is set before the switch, so even sign-out becomes the saved id.
        this._navItemId = item.getItemId();

        Fragment currentFragment = null;

        switch (item.getItemId()) {
            case R.id.nav_drivers:
                currentFragment = DriversFragment.newInstance();
                break;
            case R.id.nav_location:
                currentFragment = LocationFragment.newInstance();
                break;
            case R.id.nav_confirmation:
                currentFragment = ConfirmationFragment.newInstance();
                break;
            case R.id.nav_profile:
                currentFragment = ProfileFragment.newInstance();
                break;
            case R.id.nav_settings:
                currentFragment = SettingsFragment.newInstance();
                break;
            case R.id.nav_sign_out:

                // Sign-out returns before the title, the fragment and the checked state are
                // touched.
                if (LoginManager.getIsLoggedIn())
                    LoginManager.logout(NavigationActivity.this);

                return true;
            case R.id.nav_task_list:
                currentFragment = TaskListFragment.newInstance();
                break;
            case R.id.nav_vehicle: {

                // A cached vehicle_guid selects VehicleCheckedFragment; without one,
                // VehicleListFragment is shown.
                boolean isVehicleChecked = DataCach.getString("vehicle_guid") != null;

                currentFragment = isVehicleChecked ? VehicleCheckedFragment.newInstance() : VehicleListFragment.newInstance();

            }
            break;
        }

        // An id with no title case leaves the previous title in place.
        SetTitle(item.getItemId());

        restoreActionBar((String) this._title);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        final Fragment fragment = currentFragment;

        // Replace the fragment and close the navigation drawer after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The cast requires every fragment chosen above to extend BaseFragment, which
                // supplies the tag.
                // This may run after the activity saved its state, when the user left within the
                // delay; the saved NAV_ITEM_ID brings the choice back, so that state may be lost.
                if (isFragmentReplace(fragmentManager, fragment))
                    fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, ((BaseFragment)fragment).getDefaultTag()).commitAllowingStateLoss();

                int size = _menu.size();

                // Every item is unchecked first, so only the tapped one stays highlighted.
                for (int i = 0; i < size; i++)
                    _menu.getItem(i).setChecked(false);

                item.setChecked(true);
                _drawerLayout.closeDrawers();
            }
        }, 400);

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate in place of the Intent extra.
        outState.putInt("NAV_ITEM_ID", this._navItemId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // While the drawer is open the menu is left to the base class; once it is closed, the
        // current screen's title is restored.
        if (!isDrawerOpen())
        {
            restoreActionBar((String) this._title);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home : {
                closeKeyboard();
                // The Up icon opens the drawer instead of navigating back, and the keyboard is
                // hidden first.
                this._drawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
            default : return super.onOptionsItemSelected(item);
        }
    }

    private void SetTitle(int  itemId)
    {
        switch (itemId)
        {
            case R.id.nav_drivers : this._title = getString(R.string.nav_title_drivers); break;
            case R.id.nav_location : this._title = getString(R.string.nav_title_location); break;
            case R.id.nav_confirmation : this._title = getString(R.string.nav_title_confirmation); break;
            case R.id.nav_profile : this._title = getString(R.string.nav_title_profile); break;
            case R.id.nav_settings : this._title = getString(R.string.nav_title_settings); break;
            case R.id.nav_task_list : this._title = getString(R.string.nav_title_task_list); break;
            case R.id.nav_vehicle : this._title = getString(R.string.nav_title_vehicle); break;
        }
    }

    // Replace only when no fragment of the same class is already present
    public static boolean isFragmentReplace(FragmentManager fragmentManager, Fragment fragment) {

        // Returns true when the manager holds no fragments, and false as soon as a non-null
        // fragment has the same class. Otherwise it returns true only if at least one non-null
        // fragment was seen. For example, with TaskListFragment showing, choosing Profile gives
        // true and replaces it. Choosing Task list again gives false, so that screen is not
        // rebuilt.
        List<Fragment> fragments = fragmentManager.getFragments();

        if (fragments == null || !(fragmentManager.getFragments().size() > 0))
            return true;

        boolean isReplace = false;

        for (Fragment f: fragmentManager.getFragments()) {

            if (f == null)
                continue;

            if (f.getClass().equals(fragment.getClass()))
                return false;

            isReplace = true;
        }

        return isReplace;
    }
}
