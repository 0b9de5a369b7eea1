/*
 * Single-choice list of strings on the platform's simple_list_item_single_choice row, where
 * setPosition picks which row getView draws as checked.
 */
package com.jaldavan.cnwmobile.adapters.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

public class PopupAdapter extends ArrayAdapter<String> {

    private Integer _position;

    public PopupAdapter(Context context, String[] values) {
        super(context, android.R.layout.simple_list_item_single_choice, values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView)super.getView(position, convertView, parent);

        // Until setPosition is called, each row keeps whatever checked state the view from
        // super.getView already has.
        if (_position != null) {
            view.setChecked(position == _position.intValue());
        }

        return view;
    }

    /**
     * Only stores the index; rows show it on their next getView call.
     */
    public void setPosition(int position) {
        _position = position;
    }
}
