/*
 * Shows a list of shipments to recover, some entries being group headers, from a caller-supplied
 * list rather than ArrayAdapter's own storage. loadData swaps in that list, and getCount,
 * getItemViewType and getView all read the same _data, so loadData must run before the list view
 * first asks for a count. Each entry's type picks which of the two layouts is inflated and which
 * field fills its text.
 */
package com.jaldavan.cnwmobile.adapters.task.Recover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.datamodel.ShipmentToRecoverData;

import java.util.ArrayList;

public class RecoverAlertListAdapter extends ArrayAdapter<ShipmentToRecoverData>
{
	private int _layoutResourceId;
	private int _layoutHeaderResourceId;
	private Context _context;

	/**
	 * Read directly by index; assigning a new list does not redraw the rows until
	 * notifyDataSetChanged is called.
	 */
	public ArrayList<ShipmentToRecoverData> _data;

	private static final int HEADER_VIEW_TYPE = 0;
	private static final int SWIPE_VIEW_TYPE = 1;
	
	public RecoverAlertListAdapter(Context context, int layoutResourceId, int layoutHeaderResourceId)
	{
		super(context, layoutResourceId);
		_context = context;
		_layoutResourceId = layoutResourceId;
		_layoutHeaderResourceId = layoutHeaderResourceId;
	}

	public void loadData(ArrayList<ShipmentToRecoverData> data)
	{
		_data = data;
	}

	@Override
	public int getCount()
	{
		return _data.size();
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Yields 0 or 1, both below the 2 reported by getViewTypeCount, as the list view requires.
		return (_data.get(position).isGroupHeader() ? HEADER_VIEW_TYPE : SWIPE_VIEW_TYPE);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new row view is inflated on every call; convertView is not used.
		final ShipmentToRecoverData data = _data.get(position);
		int type = getItemViewType(position);

		View v;
		switch (type)
		{
			case HEADER_VIEW_TYPE:
				v = LayoutInflater.from(_context).inflate(_layoutHeaderResourceId, parent, false);
				TextView tvTitle = v.findViewById(R.id.tvTitle);
				tvTitle.setText(data.GroupHeaderTitle);
				break;
			default:
                v = LayoutInflater.from(_context).inflate(_layoutResourceId, parent, false);
                TextView tvJobInfo = v.findViewById(R.id.tvJobInfo);

                if(data.ShipmentNumber!=null){
                    tvJobInfo.setText(data.ShipmentNumber.toString());
                }else{
                    // A shipment with no number shows the literal text NULL.
                    tvJobInfo.setText("NULL");
                }
		}
		
		return v;
	}
}
