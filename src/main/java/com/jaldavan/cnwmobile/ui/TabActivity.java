/*
 * Shows five tab fragments in a ViewPager joined to a TabLayout. Each tab's icon is set by
 * position and tinted from the tab text colour list, so icons follow the selected and unselected
 * colours. startActivity clears the task so this screen becomes its only activity.
 */
package com.jaldavan.cnwmobile.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.viewpager.widget.ViewPager;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.adapters.ViewPagerAdapter;
import com.jaldavan.cnwmobile.ui.uiFragments.gofragment.ActiveFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.gofragment.ContactFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.gofragment.DeliveredFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.gofragment.TrackFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.gofragment.WatchFragment;
import com.google.android.material.tabs.TabLayout;

public class TabActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Index order must match the addFragment order in setupViewPager: 0 active, 1 delivered, 2
     * watch, 3 track, 4 contact.
     */
    private int[] tabIcons = {
            R.drawable.active,
            R.drawable.delivered,
            R.drawable.watch,
            R.drawable.track,
            R.drawable.contact
    };

    public static void startActivity(final Context context) {
        Intent intent = new Intent(context, TabActivity.class);
        // CLEAR_TASK with NEW_TASK finishes every activity already in the task, so Back from here
        // leaves the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);

        viewPager = findViewById(R.id.vpID);
        // The adapter must be set before setupWithViewPager, which creates one tab per adapter
        // page; setupTabIcons then relies on those five tabs existing.
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tlID);

        tabLayout.setupWithViewPager(viewPager);

        setupTabIcons();
    }

    /**
     * Runs after the tabs exist, and needs all five, because getTabAt returns null for a missing
     * position.
     */
    private void setupTabIcons() {
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);
        tabLayout.getTabAt(3).setIcon(tabIcons[3]);
        tabLayout.getTabAt(4).setIcon(tabIcons[4]);

        // setting different icons color for selected tab and unselected ones
        tabLayout.setTabTextColors(getResources().getColor(R.color.mnx_normal_tab_text_color), Color.WHITE);

        // This list holds the normal colour from resources and white for the selected state.
        // Tinting each wrapped icon with it switches the icon colour together with the tab text on
        // selection.
        ColorStateList colors = tabLayout.getTabTextColors();
        Drawable wrappedDrawable0 = DrawableCompat.wrap(tabLayout.getTabAt(0).getIcon());
        DrawableCompat.setTintList(wrappedDrawable0, colors);

        Drawable wrappedDrawable1 = DrawableCompat.wrap(tabLayout.getTabAt(1).getIcon());
        DrawableCompat.setTintList(wrappedDrawable1, colors);

        Drawable wrappedDrawable2 = DrawableCompat.wrap(tabLayout.getTabAt(2).getIcon());
        DrawableCompat.setTintList(wrappedDrawable2, colors);

        Drawable wrappedDrawable3 = DrawableCompat.wrap(tabLayout.getTabAt(3).getIcon());
        DrawableCompat.setTintList(wrappedDrawable3, colors);

        Drawable wrappedDrawable4 = DrawableCompat.wrap(tabLayout.getTabAt(4).getIcon());
        DrawableCompat.setTintList(wrappedDrawable4, colors);
    }

    private void setupViewPager(ViewPager viewPager) {
        // Fragments are added in the same order as tabIcons, and each getString title goes with
        // its page.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(ActiveFragment.newInstance(), getString(R.string.tab_active_title));
        adapter.addFragment(DeliveredFragment.newInstance(), getString(R.string.tab_delivered_title));
        adapter.addFragment(WatchFragment.newInstance(), getString(R.string.tab_watch_title));
        adapter.addFragment(TrackFragment.newInstance(), getString(R.string.tab_track_title));
        adapter.addFragment(ContactFragment.newInstance(), getString(R.string.tab_contact_title));
        viewPager.setAdapter(adapter);
    }

}
