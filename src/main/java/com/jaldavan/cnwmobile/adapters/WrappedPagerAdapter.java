/*
 * Wraps another PagerAdapter, forwarding page creation, destruction, saved state and observer
 * calls to it, while supplying its own page count and titles from a copied list of names. The
 * count reported to the pager is the number of names, not the inner adapter's count, so the two
 * must agree for positions to line up. Observers registered here attach to the inner adapter, so
 * notifyDataSetChanged reaches them through it.
 */
package com.jaldavan.cnwmobile.adapters;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

// Child of PagerAdapter that implements the outer methods by feeding them straight down to
// supplied PagerAdapter.  Also implements title handling, seen in the getPageTitle() override
public class WrappedPagerAdapter extends PagerAdapter {

    private static final String DEFAULT_TAB = "Tab";

    private PagerAdapter mPagerAdapter;

    private String[] mMenuItems;

    private int mTabsCount;

    public WrappedPagerAdapter(PagerAdapter adapter) {
        // Casting null to String[] passes a null array rather than an array holding one null,
        // which selects the single default title below.
        this(adapter, (String[]) null);
    }

    public WrappedPagerAdapter(PagerAdapter adapter, String... menu_items) {
        mPagerAdapter = adapter;

        if (menu_items == null) {
            // With no names given there is exactly one page, titled with the default.
            mMenuItems = new String[1];
            mMenuItems[0] = DEFAULT_TAB;
            mTabsCount = 1;
        } else {
            // Copies the names so later changes to the caller's array do not alter titles; calling
            // with no names at all gives an empty array and a count of zero.
            mMenuItems = new String[menu_items.length];
            for (int i = 0; i < menu_items.length; i++) {
                mMenuItems[i] = menu_items[i];
            }
            mTabsCount = mMenuItems.length;
        }
    }

    @Override
    public int getCount() {
        return mTabsCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return mPagerAdapter.isViewFromObject(view, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returns the name only when position is from zero to count minus one; for example, with
        // names A and B, position 1 gives B and position 2 falls through to the error title.
        for (int i = 0; i < mTabsCount; i++) {
            if (position == i) {
                return mMenuItems[i];
            }
        }

        return "ERROR";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return mPagerAdapter.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mPagerAdapter.destroyItem(container, position, object);
    }

    @Override
    public void finishUpdate(ViewGroup view) {
        mPagerAdapter.finishUpdate(view);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        mPagerAdapter.restoreState(state, loader);
    }

    @Override
    public Parcelable saveState() {
        return mPagerAdapter.saveState();
    }

    @Override
    public void startUpdate(ViewGroup view) {
        mPagerAdapter.startUpdate(view);
    }

    @Override
    public float getPageWidth(int position) {
        return mPagerAdapter.getPageWidth(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        mPagerAdapter.setPrimaryItem(container, position, object);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mPagerAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mPagerAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void notifyDataSetChanged() {
        mPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return mPagerAdapter.getItemPosition(object);
    }

}
