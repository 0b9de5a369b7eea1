/*
 * Fetches the pickup job for one entity and shows its shipments as a checklist under one title
 * header row. loadDataAsync asks TaskManager for the pickup data and, on success, keeps the whole
 * PickupData, replaces the rows and notifies the OnPickupDataLoaded listener. getView then draws
 * each row. Ticking a checkbox writes the flag into the row object and caches the whole PickupData
 * as JSON, so the cached copy follows the on-screen checks. The scan button on every row calls the
 * same listener with no row information.
 */
package com.jaldavan.cnwmobile.adapters.task.pickup;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.common.Callback;
import com.jaldavan.cnwmobile.datamodel.PickupData;
import com.jaldavan.cnwmobile.datamodel.ShipmentToPickupData;
import com.jaldavan.cnwmobile.lib.DataCach;
import com.jaldavan.cnwmobile.managers.TaskManager;
import com.jaldavan.cnwmobile.ui.interfaces.OnDataLoaded;
import com.jaldavan.cnwmobile.ui.interfaces.pickup.OnPickupDataLoaded;
import com.jaldavan.cnwmobile.ui.interfaces.pickup.OnScanButtonClickListener;
import com.google.gson.Gson;

public class PickupJobListAdapter extends ArrayAdapter<ShipmentToPickupData>
{
	private int _layoutResourceId;
	private int _layoutHeaderResourceId;
	private String _entityGUID;
	private Context _context;

	private OnPickupDataLoaded _onPickupDataLoaded;
	private OnDataLoaded _onDataLoaded;
	private OnScanButtonClickListener _onScanButtonClickListener;

	/**
	 * Kept so that each checkbox change can serialize the full job, not only the ticked row.
	 */
	private PickupData _pickupData;

	public PickupJobListAdapter(Context context, int layoutResourceId, int layoutHeaderResourceId, String entityGUID , OnPickupDataLoaded onPickupDataLoaded, OnDataLoaded onDataLoaded, OnScanButtonClickListener onScanButtonClickListener)
	{
		super(context, layoutResourceId);

		_layoutResourceId = layoutResourceId;
		_layoutHeaderResourceId = layoutHeaderResourceId;
		_entityGUID = entityGUID;
		_onPickupDataLoaded = onPickupDataLoaded;
		_onScanButtonClickListener = onScanButtonClickListener;
		_onDataLoaded = onDataLoaded;
		_context = context;
	}

	public void loadDataAsync(boolean isRefresh)
	{
		// isRefresh is handed straight to TaskManager.SelectPickup, and results arrive through the
		// callback below.
		TaskManager.SelectPickup(getContext(), _entityGUID, new Callback<PickupData>()
		{
			@Override
			public void call(PickupData pickupData)
			{
				// A null result skips the row update and OnPickupDataLoaded and only calls
				// OnDataLoaded.
				if (pickupData != null)
				{
					if (pickupData.IsSuccessful)
					{
						_pickupData = pickupData;

						// Clearing first makes a refresh replace rows instead of appending. The
						// header goes in at index 0 after the shipments are added, so 3 shipments
						// give 4 rows: the header at 0 and the shipments at 1 to 3.
						clear();
						Resources res = getContext().getResources();
						addAll(pickupData.Shipments);
						insert(new ShipmentToPickupData(res.getString(R.string.job_list_title)), 0);
						_onPickupDataLoaded.onPickupDataLoaded(pickupData);
					}
					else
					{
						// An unsuccessful result without a message changes nothing on screen and
						// calls no listener.
						if (pickupData.ErrorMessage != null)
							Toast.makeText(_context, pickupData.ErrorMessage, Toast.LENGTH_LONG).show();
					}
				}
				else
					_onDataLoaded.onDataLoaded();
			}

			// A network error closes the screen, so the context given to the constructor must be
			// an Activity or the cast throws.
			@Override
			public void callError(VolleyError error)
			{
				((Activity)_context).finish();
			}
		}, isRefresh);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ShipmentToPickupData data = getItem(position);

        View v;

        if(data.isGroupHeader()){

            v = LayoutInflater.from(getContext()).inflate(_layoutHeaderResourceId, parent, false);
            TextView tvTitle = v.findViewById(R.id.tvTitle);
			tvTitle.setText(data.GroupHeaderTitle);
        }else{
            v = LayoutInflater.from(getContext()).inflate(_layoutResourceId, parent, false);
            final TextView tvJobInfo = v.findViewById(R.id.tvJobInfo);
            final CheckBox cb=v.findViewById(R.id.cbJobChecked);
            // The saved state is bound before the listener is attached, so only a tick fires it.
            cb.setChecked(data.Checked);
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    data.Checked = isChecked;
                    notifyDataSetChanged();

                    // The row object is an element of _pickupData.Shipments, so the new Checked
                    // value is part of the JSON stored under job_list.
                    DataCach.setData("job_list", new Gson().toJson(_pickupData));
                }
            });

            tvJobInfo.setText(data.OrderNumber);

            Button btnScan = v.findViewById(R.id.btnScan);
            btnScan.setOnClickListener(new View.OnClickListener()
            {
			    @Override
			    public void onClick(View v)
			    {
                    _onScanButtonClickListener.onScanButtonClick();
                }
            });

            // With the header at position 0, the last shipment sits at getCount()-1, and only that
            // row hides its divider.
            if(position == getCount()-1){
                View vDivider = v.findViewById(R.id.vDivider);
                vDivider.setVisibility(View.GONE);
            }
        }

		return v;
	}
}
