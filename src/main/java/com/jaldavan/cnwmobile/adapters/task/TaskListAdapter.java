/*
 * Shows a location-aware list of tasks. loadDataAsync gets the device location through
 * LocationManager, then loadDataInternal fetches tasks from TaskManager, moves confirm-alert tasks
 * to the front, keeps the full list in _allData and displays it, telling OnDataLoaded when it is
 * done. filterData narrows the shown rows by a substring test on SearchKeys and, through
 * compareSearchKeys, fires the click listener for exact key matches. getView draws each task with
 * a colour, icon, header, date and location, plus a pin that starts navigation in the Maps app.
 */
package com.jaldavan.cnwmobile.adapters.task;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.common.Callback;
import com.jaldavan.cnwmobile.datamodel.TaskListData;
import com.jaldavan.cnwmobile.datamodel.TaskListItemData;
import com.jaldavan.cnwmobile.managers.LocationManager.LocationManager;
import com.jaldavan.cnwmobile.managers.LocationManager.OnLocationListener;
import com.jaldavan.cnwmobile.managers.TaskManager;
import com.jaldavan.cnwmobile.ui.interfaces.OnDataLoaded;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TaskListAdapter  extends ArrayAdapter<TaskListItemData> {

    private int _layoutHeaderResourceId;
    private int _layoutResourceId;
    private AdapterView.OnItemClickListener _onClickListener;
    private Fragment _fragment;
    private OnDataLoaded _onDataLoaded;
    /**
     * Full sorted list from the last non-null load result; it stays null until then, which makes
     * filterData do nothing.
     */
    private ArrayList<TaskListItemData> _allData;
    /**
     * Rows matched by the latest non-empty search; compareSearchKeys reports indexes into it, so
     * it has to line up with what the adapter shows.
     */
    private ArrayList<TaskListItemData> _filteredData;

    private boolean _isTaskHeader;
    private boolean _isAlertTaskHeader;


    /**
     * onDataLoaded must also be a Fragment, because it is cast for LocationManager, and any other
     * implementation throws ClassCastException here. The adapter starts empty until
     * loadDataInternal fills it.
     */
    public TaskListAdapter(Context context, int layoutResourceId, int layoutHeaderResourceId, OnDataLoaded onDataLoaded)
    {
        super(context, layoutResourceId);

        _layoutResourceId = layoutResourceId;
        _layoutHeaderResourceId = layoutHeaderResourceId;
        _onDataLoaded = onDataLoaded;
        _fragment = (Fragment)onDataLoaded;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TaskListItemData data = getItem(position);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A fresh row is inflated on every call instead of reusing convertView, so a pin listener
        // or text from an earlier row never carries into this one.
        convertView = inflater.inflate(_layoutResourceId, parent, false);

        TextView tvColor = convertView.findViewById(R.id.tvColor);
        View vIconColor = convertView.findViewById(R.id.vIconColor);
        ImageView ivIcon = convertView.findViewById(R.id.ivIcon);

        TextView tvDisplayHeader = convertView.findViewById(R.id.tvDisplayHeader);
        TextView tvDisplayDateTime = convertView.findViewById(R.id.tvDisplayDateTime);
        TextView tvDisplayLocation = convertView.findViewById(R.id.tvDisplayLocation);

        ImageView ivPin = convertView.findViewById(R.id.ivPin);

        // The geocoder only checks that Address1 resolves to at least one place; the navigation
        // URI is built from the raw Address1 text, not from a geocoded result.
        ivPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Geocoder geo = new Geocoder(getContext(), Locale.getDefault());

                try {
                    List<Address> addresses = geo.getFromLocationName(data.Location.Address1, 5);
                    if (addresses != null && addresses.size() > 0) {

                        Address address = addresses.get(0);

                        String strUri = "google.navigation:q=" +data.Location.Address1 ;
                        Uri gmmIntentUri = Uri.parse(strUri);

                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        getContext().startActivity(mapIntent);
                    }
                    else {
                        // A null or empty geocoder result shows the same message as a failed
                        // lookup.
                        Toast.makeText(getContext(), R.string.unable_to_provide, Toast.LENGTH_SHORT).show();
                    }

                } catch (IOException ex) {
                    Toast.makeText(getContext(), R.string.unable_to_provide, Toast.LENGTH_SHORT).show();
                } catch (ActivityNotFoundException ex) {
                    // startActivity throws this when no activity handles the intent, as happens
                    // when the Maps package is absent.
                    Toast.makeText(getContext(), R.string.google_map_not_installed, Toast.LENGTH_SHORT).show();
                }
                catch (Exception ex) {
                    // A null Location or null Address1 fails inside the try and ends here with the
                    // generic message.
                    Toast.makeText(getContext(), R.string.unable_to_provide, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A null IsRed counts as false and gives blue; the same colour tints the side bar, the
        // icon backing and the header text.
        int color = getColor(data.IsRed);
        Drawable icon = getIcon(data.TaskType);

        tvColor.setBackgroundColor(color);

        ivIcon.setBackground(icon);
        vIconColor.setBackgroundColor(color);

        if (data.DisplayHeader != null && !data.DisplayHeader.isEmpty()){

            // The first "(" becomes a line break, every ")" is dropped, and the result is
            // upper-cased, so "Pickup (AB12)" shows "PICKUP " on one line and "AB12" on the next.
            tvDisplayHeader.setText(data.DisplayHeader.replaceFirst("\\(", "\r\n").replaceAll("\\)","").toUpperCase());
            tvDisplayHeader.setTextColor(color);
        }

        // TaskType must not be null, since a switch on a null String throws NullPointerException,
        // as does getIcon above. The listed types show date and location, while any other type
        // shows the not-supported message with the location hidden.
        switch (data.TaskType) {
            case "RECOVER":
            case "DELIVER":
            case "TRANSRECALERTCONF":
            case "PICKUP":
            case "INROUTEPU":
            case "DEPTOAP":
            case "TRANSREC":
            case "TRANSDROP":
            case "DROP":
            case "OUTFORDEL":
            case "TRANSDROPALERTCONF":
            case "CONFALERTPU":
            case "CONFALERTDEL":
                // An empty date leaves the field as the layout defines it, because the row was
                // freshly inflated.
                if (data.DisplayDateTime != null && !data.DisplayDateTime.isEmpty()){
                    tvDisplayDateTime.setText(data.DisplayDateTime);
                }

                if (data.DisplayLocation != null && !data.DisplayLocation.isEmpty()){
                    tvDisplayLocation.setVisibility(View.VISIBLE);
                    tvDisplayLocation.setText(getLocationText(data.DisplayLocation));
                }
                else {
                    tvDisplayLocation.setVisibility(View.GONE);
                }
                break;
            default:
                tvDisplayDateTime.setText(getContext().getResources().getText(R.string.not_supported_tasks_msg));
                tvDisplayLocation.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }

    public void loadDataAsync(final boolean showLoader) {

        LocationManager.runWithLocation(_fragment, new OnLocationListener() {
            @Override
            public void onLocation(Location location, OnLocationListener.CallReason callReason) {
                // When the location flow opened the settings screen, no fetch is made, but the
                // caller is still told that loading ended.
                if (callReason == OnLocationListener.CallReason.SettingsOpened) {
                    _onDataLoaded.onDataLoaded();
                    return;
                }

                // A fix at 40.5, -3.7 becomes "40.5,-3.7"; with no location, null is passed and
                // TaskManager gets no position.
                String latLng = (location != null) ? (location.getLatitude() + "," + location.getLongitude()) : null;

                 loadDataInternal(showLoader, latLng);
            }
        }, true);
    }

    /**
     * A failed request goes to callError, which does nothing, so OnDataLoaded is only notified
     * after a response; a null result leaves the shown list and _allData as they were.
     */
    public void loadDataInternal(boolean showLoader, String location){
        TaskManager.GetTaskList(getContext(), location, new Callback<TaskListData>()
        {

            @Override
            public void call(TaskListData result)
            {
                if (result != null) {
                    // CONFALERT rows are moved to the top before the list is shown or searched.
                    _allData = new ArrayList<TaskListItemData>(Arrays.asList(sortTaskList(result.Tasks.toArray(new TaskListItemData[0]))));
                    // clear then addAll replaces the shown rows; with ArrayAdapter's default
                    // notifyOnChange, each call also tells the list view to refresh.
                    clear();
                    addAll(_allData);
                }

                _onDataLoaded.onDataLoaded();
            }

            @Override
            public void callError(VolleyError error)
            {
            }
        }, showLoader);
    }

    /**
     * Matching is a case-sensitive substring test on the whole SearchKeys string, so keys
     * "AB12,CD34" also match the search "B12,C". A null or empty search restores the full list,
     * and a non-empty search over an empty _allData changes nothing.
     */
    public void filterData(String search)
    {
        if(_allData == null)
            return;

        if(search != null && !search.isEmpty()){
            if(_allData.size() > 0) {
                _filteredData = new ArrayList<TaskListItemData>();

                for(TaskListItemData data : _allData){
                    if(data.SearchKeys!=null){
                        if(data.SearchKeys.contains(search))
                            _filteredData.add(data);
                    }
                }

                clear();
                addAll(_filteredData);

                // Runs after the shown rows are replaced, so the indexes it reports equal adapter
                // positions; with keys "AB12,CD34", searching "AB" shows the row but fires
                // nothing, while "CD34" shows it and fires the listener for it.
                compareSearchKeys(search);
            }
        }
        else{
            clear();
            addAll(_allData);
        }
    }

    /**
     * Each comma-separated key is compared with searchKey as typed, so only a whole key matches;
     * each hit fires the click listener with the filtered index, once per matching key. The
     * listener must be set before searching.
     */
    public void compareSearchKeys(String searchKey) {
        // filterData only adds rows with non-null SearchKeys, so split never meets null here.
        for(int i = 0; i < _filteredData.size(); i++) {

            String[] taskListItemKeys = _filteredData.get(i).SearchKeys.split(",");

            for(String key: taskListItemKeys) {
                if(key.equals(searchKey))
                    _onClickListener.onItemClick(null, null, i, -1);
            }
        }
    }

    public void setOnClickListener(AdapterView.OnItemClickListener onClickListener)
    {
        _onClickListener = onClickListener;
    }

    /**
     *  Selection pass that moves confirm alert tasks (CONFALERTPU, CONFALERTDEL) towards the top of the list.
     */
    private TaskListItemData[] sortTaskList(TaskListItemData[] taskListItemData)
    {
        int pos;
        TaskListItemData temp;

        // Arrays shorter than two come back unchanged. Each pass moves pos to a later CONFALERT
        // row whose type differs from the row at pos, then swaps that row into slot i, so [PICKUP,
        // CONFALERTPU, CONFALERTDEL] becomes [CONFALERTDEL, CONFALERTPU, PICKUP] and [A, B,
        // CONFALERTPU] becomes [CONFALERTPU, B, A]; other rows can change their relative order.
        for(int i = 0; i < taskListItemData.length-1; i++){
            pos = i;
            for(int j = i + 1; j < taskListItemData.length; j++){
                if(taskListItemData[j].TaskType.equals("CONFALERTPU") || taskListItemData[j].TaskType.equals("CONFALERTDEL")){ // Handle CONFALERT task types separately
                    if(!(taskListItemData[j].TaskType.equals(taskListItemData[pos].TaskType))){
                        if(!taskListItemData[pos].TaskType.equals("CONFALERTPU") || !taskListItemData[pos].TaskType.equals("CONFALERTDEL"))
                            pos = j;
                    }
                }
            }

            temp = taskListItemData[pos];
            taskListItemData[pos] = taskListItemData[i];
            taskListItemData[i] = temp;
        }

        // The array is reordered in place, and the return value is the argument itself.
        return taskListItemData;
    }

    private int getColor(Boolean IsRed) {
        int colorId;
        if ((IsRed != null) && IsRed)
            colorId = R.color.mnx_task_list_default_red_color;
        else
            colorId = R.color.mnx_task_list_default_blue_color;
        return getContext().getResources().getColor(colorId);
    }

    /**
     * Covers the same thirteen types that getView treats as supported, so any other type gets both
     * the unsupported icon and the not-supported message.
     */
    private Drawable getIcon(String taskName) {
        int iconId;

        switch (taskName) {
            case "RECOVER":
                iconId = R.drawable.delivery;
                break;
            case "DELIVER":
                iconId = R.drawable.drop;
                break;
            case "TRANSRECALERTCONF":
                iconId = R.drawable.delivery;
                break;
            case "PICKUP":
                iconId = R.drawable.pickup;
                break;
            case "INROUTEPU":
                iconId = R.drawable.inroutepu;
                break;
            case "DEPTOAP":
                iconId = R.drawable.deptoap;
                break;
            case "TRANSREC":
                iconId = R.drawable.delivery;
                break;
            case "TRANSDROP":
                iconId = R.drawable.delivery;
                break;
            case "OUTFORDEL":
                iconId = R.drawable.out;
                break;
            case "TRANSDROPALERTCONF":
                iconId = R.drawable.delivery;
                break;
            case "DROP":
                iconId = R.drawable.delivery;
                break;
            case "CONFALERTPU":
                iconId = R.drawable.pickup;
                break;
            case "CONFALERTDEL":
                iconId = R.drawable.delivery;
                break;
            default:
                iconId = R.drawable.unsupported;
                break;
        }

        return getContext().getResources().getDrawable(iconId);
    }

    /**
     * CRLF breaks are turned into <br> and passed through Html.fromHtml, whose toString gives
     * newlines for <br>, strips other tags and decodes entities, so "A\r\nB" becomes two lines.
     * Text that already has <br> goes straight to fromHtml, and anything else is returned as is,
     * with entities left undecoded.
     */
    private String getLocationText(String text) {

        if(text.contains("\r\n")) {
            return Html.fromHtml(text.replace("\r\n", "<br>")).toString();
        } else if(text.contains("<br>")) {
            return Html.fromHtml(text).toString();
        }

        return text;
    }


    private void addGroupHeaderTaskList(TaskListItemData[] taskListItemData){
    }
}
