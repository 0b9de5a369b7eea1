/*
 * Backs an expandable list whose groups come from a list of group items and whose children are
 * looked up in a map by each group's Key. Every count and child lookup goes through that Key, so
 * each group's Key must have an entry in the map. For example, a single group with Key 7 and a map
 * from 7 to two items gives one group with two children, and getChild(0, 1) returns the second
 * item. Group views show the title with an expand or collapse icon, and child views show a title
 * and a value.
 */
package com.jaldavan.cnwmobile.adapters.task.routetopickup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.datamodel.ExpandableGroupItemData;
import com.jaldavan.cnwmobile.datamodel.ExpandableListItemData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandListAdapter extends BaseExpandableListAdapter
{
	private Context _context;
	private int _layoutGroupResourceId;
	private int _layoutChildResourceId;
	private ArrayList<ExpandableGroupItemData> _listDataHeader;
	private HashMap<Integer, List<ExpandableListItemData>> _listData;

	public ExpandListAdapter(Context context, int layoutGroupResourceId, int layoutChildResourceId, ArrayList<ExpandableGroupItemData> listDataHeader, HashMap<Integer, List<ExpandableListItemData>> listData)
	{
		_context = context;
		_layoutGroupResourceId = layoutGroupResourceId;
		_layoutChildResourceId = layoutChildResourceId;
		_listDataHeader = listDataHeader;
		_listData = listData;
	}

	@Override
	public int getGroupCount()
	{
		return _listDataHeader.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return _listData.get(_listDataHeader.get(groupPosition).Key).size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return _listDataHeader.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return _listData.get(_listDataHeader.get(groupPosition).Key).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Child ids are positions within their group, so different groups share ids, which matches
		// hasStableIds reporting false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		String groupTitle = ((ExpandableGroupItemData)getGroup(groupPosition)).Title;

		// With a null parent, the layout_ attributes on the root of the inflated XML are not
		// applied.
		View v = LayoutInflater.from(_context).inflate(_layoutGroupResourceId, null, false);

		TextView tvGroupName = v.findViewById(R.id.tvGroupName);
		tvGroupName.setText(groupTitle);

		ImageView ibCollapsed = v.findViewById(R.id.ibCollapsed);
		// The icon follows the expansion state passed in by the list view, since a new view is
		// built on every call.
		if(isExpanded){
			ibCollapsed.setImageResource(R.drawable.collapse_black);
		}else{
			ibCollapsed.setImageResource(R.drawable.expand_black);
		}


		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		ExpandableListItemData child = (ExpandableListItemData)getChild(groupPosition, childPosition);

		// convertView is replaced by a freshly inflated view each time, so no child row is reused.
		convertView = LayoutInflater.from(_context).inflate(_layoutChildResourceId, null, false);

		TextView tvTitle = convertView.findViewById(R.id.tvTitle);
		tvTitle.setText(child.Title);

		TextView tvValue = convertView.findViewById(R.id.tvValue);
		tvValue.setText(child.Value);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
}
