/*
 * Shows one row per driver with name, phone, email and STA number, inflating a fresh row on every
 * call and ignoring the recycled view. When a popup window is supplied, each row's menu icon opens
 * it. One popup is shared by all rows, so each click rewires its two items to the clicked row's
 * driver before showing it. The first item opens the driver detail screen. The second asks the
 * task manager to delete the driver and then reports a DELETE change through the optional
 * callback.
 */
package com.jaldavan.cnwmobile.adapters.drivers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.common.Callback;
import com.jaldavan.cnwmobile.datamodel.DriversItemData;
import com.jaldavan.cnwmobile.datamodel.EmptyData;
import com.jaldavan.cnwmobile.lib.widget.PopupWindowAtLocation;
import com.jaldavan.cnwmobile.managers.TaskManager;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.interfaces.driver.OnDriverDataChanged;
import com.jaldavan.cnwmobile.ui.uiFragments.drivers.DriverDetailFragment;

import java.util.ArrayList;

public class DriversListAdapter extends ArrayAdapter<DriversItemData> {

    private Context _context;
    private PopupWindowAtLocation _popupWindow;
    private int _layoutResourceId;
    private OnDriverDataChanged _onDriverDataChanged;

    /**
     * The data list goes to ArrayAdapter, which serves getItem and getCount from it; the popup may
     * be null to hide the menu icon.
     */
    public DriversListAdapter(Context context, PopupWindowAtLocation window, OnDriverDataChanged onDriverDataChanged, int resource, ArrayList<DriversItemData> data) {
        super(context, resource, data);
        _layoutResourceId = resource;
        _context = context;
        _popupWindow = window;
        _onDriverDataChanged = onDriverDataChanged;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DriversItemData data = getItem(position);
        View item = LayoutInflater.from(_context).inflate(_layoutResourceId, parent, false);

        TextView tvName = item.findViewById(R.id.tvName);
        TextView tvPhoneNumber = item.findViewById(R.id.tvPhoneNumber);
        TextView tvEmail = item.findViewById(R.id.tvEmail);
        TextView tvSTANumber = item.findViewById(R.id.tvSTANumber);

        ImageView ivMenu = item.findViewById(R.id.ivMenu);
        // With no popup the icon is GONE, so it takes no clicks and its handler, which reads the
        // popup, never runs.
        ivMenu.setVisibility(_popupWindow == null ? View.GONE : View.VISIBLE);
        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = _popupWindow.getView();
                TextView item1 = view.findViewById(R.id.tvItem1);
                TextView item2 = view.findViewById(R.id.tvItem2);

                // Both listeners are set again on every menu click, replacing those of the
                // previously clicked row, so the popup always acts on the driver whose icon was
                // tapped last.
                item1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _popupWindow.hide();
                        Context context = getContext();
                        String label = _context.getString(R.string.driver_title);
                        // Passes the driver data and a tag naming the fragment to the detail
                        // screen, titled with the driver title string.
                        DetailActivity.startActivity(context, DriverDetailFragment.class, label, "DriverDetailFragment", data);
                    }
                });

                item2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _popupWindow.hide();
                        TaskManager.DeleteDriver(_context, data.CourierGUID, new Callback<EmptyData>() {
                            @Override
                            public void call(EmptyData data) {
                                // A success shows the fixed deleted message; a failure shows the
                                // server's message only when one is present and not empty, and
                                // otherwise shows nothing.
                                if (data.IsSuccessful) {
                                    Toast.makeText(_context, R.string.successfully_deleted_msg, Toast.LENGTH_LONG).show();
                                }
                                else if (data.ErrorMessage != null && !data.ErrorMessage.isEmpty()) {
                                    Toast.makeText(_context, data.ErrorMessage, Toast.LENGTH_LONG).show();
                                }

                                // The change is reported whether or not the delete succeeded, so
                                // the listener can reload; a network error goes to callError
                                // instead, which shows and reports nothing.
                                if (_onDriverDataChanged != null) {
                                    _onDriverDataChanged.onDriverDataChanged(OnDriverDataChanged.Driver.DELETE);
                                }
                            }

                            @Override
                            public void callError(VolleyError e) { }
                        }, true);
                    }
                });

                _popupWindow.show(v);
            }
        });

        tvName.setText(data.Name);
        tvPhoneNumber.setText(data.PhoneNumber);
        tvEmail.setText(data.EmailAddress);
        tvSTANumber.setText(data.STANumber);

        return item;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }
}
