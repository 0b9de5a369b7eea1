/*
 * Feeds a view pager with fragments and their tab titles, kept in two lists that addFragment
 * appends to together, so page i shows the i-th fragment under the i-th title. Nothing here calls
 * notifyDataSetChanged, so pages added after the pager is attached are not announced to it.
 */
package com.jaldavan.cnwmobile.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

// Pages are fragments added in order with their tab titles.
public class ViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Kept the same length as mTitles, because only addFragment grows either list.
     */
    private final List<Fragment> mFragments = new ArrayList<>();

    private final List<String> mTitles = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    public void addFragment(Fragment fragment, String title) {
        mFragments.add(fragment);
        mTitles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
