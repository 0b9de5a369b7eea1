/*
 * Adapts a ListHeadersAdapter to the BaseAdapter contract by passing count, item, id and row view
 * straight to the delegate, so the list shows exactly what the delegate reports; the stored
 * context is not read here.
 */
package com.jaldavan.cnwmobile.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

// Child of BaseAdapter that feeds every row straight down to the supplied ListHeadersAdapter.
public class AdapterWrapper extends BaseAdapter {

    protected Context mContext;

    /**
     * All four overrides dereference it, so it must be non-null before the list first asks for
     * rows.
     */
    protected ListHeadersAdapter mDelegate;

    public AdapterWrapper(Context context, ListHeadersAdapter delegate) {
        mContext = context;
        mDelegate = delegate;
    }

    @Override
    public int getCount() {
        return mDelegate.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mDelegate.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mDelegate.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mDelegate.getView(position, convertView, parent);
    }
}
