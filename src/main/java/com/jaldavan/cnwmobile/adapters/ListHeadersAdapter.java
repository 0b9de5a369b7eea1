/*
 * Extends ListAdapter so each position also reports a header id and can build a header view.
 */
package com.jaldavan.cnwmobile.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface ListHeadersAdapter extends ListAdapter {
    long getHeaderId(int position);
    View getHeaderView(int position, View convertView, ViewGroup parent);
}
