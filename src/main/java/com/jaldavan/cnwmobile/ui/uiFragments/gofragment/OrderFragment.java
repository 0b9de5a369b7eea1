/*
 * Shows the details of one shipment and lets the user add it to or remove it from the watch list.
 * onCreateView reads the OrderItemData passed in the intent, and onViewCreated binds the views and
 * starts the detail request keyed by its ShipmentGUID. A successful response is stored in _data
 * and isWatch, titles the action bar with the order number, fills the text fields and five lists,
 * and sets the watch menu icon. A menu tap flips isWatch and the icon before the add or remove
 * request completes, and a network error puts both back. _orderData must be set in onCreateView
 * before onViewCreated uses it.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.gofragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.adapters.go.ChargesAdapter;
import com.jaldavan.cnwmobile.adapters.go.FlightsAdapter;
import com.jaldavan.cnwmobile.adapters.go.ItineraryAdapter;
import com.jaldavan.cnwmobile.adapters.go.NotesAdapter;
import com.jaldavan.cnwmobile.adapters.go.ReferencesAdapter;
import com.jaldavan.cnwmobile.common.Callback;
import com.jaldavan.cnwmobile.datamodel.EmptyData;
import com.jaldavan.cnwmobile.datamodel.go.ChargesData;
import com.jaldavan.cnwmobile.datamodel.go.FlightData;
import com.jaldavan.cnwmobile.datamodel.go.NotesData;
import com.jaldavan.cnwmobile.datamodel.go.OrderData;
import com.jaldavan.cnwmobile.datamodel.go.OrderItemData;
import com.jaldavan.cnwmobile.datamodel.go.ReferencesData;
import com.jaldavan.cnwmobile.managers.TaskManager;
import com.jaldavan.cnwmobile.ui.BaseActivity;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.MapActivity;
import com.jaldavan.cnwmobile.ui.OptionDetailActivity;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;

public class OrderFragment extends BaseFragment {
    /**
     * This order's watch state; it is set from each successful detail load and flipped
     * optimistically on menu taps.
     */
    private boolean isWatch;
    /**
     * The item handed over through the intent. Its ShipmentGUID keys the detail request, and the
     * whole item is passed on to MapActivity.
     */
    private OrderItemData _orderData;
    /**
     * Null until the first successful detail load. It gates the map button and the watch menu
     * action.
     */
    private OrderData _data;
    private TextView _tvOrderStatus, _tvDate, _tvShipper, _tvPcsWt, _tvRefer, _tvContents, _tvService, _tvPickup, _tvDelivery;
    private ListView _lvItinerary, _lvReferences, _lvFlights, _lvNotes, _lvCharges;
    private ScrollView _svRoot;

    public OrderFragment() {
    }

    public static OrderFragment newInstance() {
        return new OrderFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        _orderData = DetailActivity.getExtraDataFromIntent(OrderItemData.class, this);
        return inflater.inflate(R.layout.fragment_order, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _tvOrderStatus = view.findViewById(R.id.tvOrderStatus);
        _tvDate = view.findViewById(R.id.tvDate);
        _tvShipper = view.findViewById(R.id.tvShipper);
        _tvPcsWt = view.findViewById(R.id.tvPcsWt);
        _tvRefer = view.findViewById(R.id.tvRefer);
        _tvContents = view.findViewById(R.id.tvContents);
        _tvService = view.findViewById(R.id.tvService);
        _tvPickup = view.findViewById(R.id.tvPickup);
        _tvDelivery = view.findViewById(R.id.tvDelivery);

        _lvItinerary = view.findViewById(R.id.lvItinerary);
        _lvFlights = view.findViewById(R.id.lvFlights);
        _lvReferences = view.findViewById(R.id.lvReferences);
        _lvNotes = view.findViewById(R.id.lvNotes);
        _lvCharges = view.findViewById(R.id.lvCharges);

        _svRoot = view.findViewById(R.id.svRoot);

        Button btnMap = view.findViewById(R.id.btnMap);
        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Taps are ignored until a load has succeeded. The check is on _data, but
                // MapActivity receives _orderData.
                if (_data == null || _data.ShipmentGUID == null)
                    return;

                MapActivity.startActivity(getActivity(), _orderData);
            }
        });
        // true is passed on as showProgress for this first load.
        loadDataOrderDetailAsync(true);

    }

    private void loadDataOrderDetailAsync(boolean showProgress) {
        // Requires _orderData to be non-null, meaning the intent must carry an OrderItemData.
        TaskManager.GetOrderDetails(getContext(), _orderData.ShipmentGUID, new Callback<OrderData>() {
            @Override
            public void call(OrderData data) {
                // The user may have left the screen before the details arrived.
                if (getActivity() == null)
                    return;
                if (data != null) {
                    if (data.IsSuccessful) {
                        // Process success case; failures with a message are shown as a toast.
                        _data = data;
                        // Syncs the local flag with the server, replacing any state left by an
                        // earlier menu tap.
                        isWatch = data.OnWatchList;

                        ((BaseActivity) getActivity()).restoreActionBar(data.OrderNumber);
                        // The host activity must be both a BaseActivity and an
                        // OptionDetailActivity, or the casts around this call throw
                        // ClassCastException.
                        loadControlData(data);

                        // select option watch
                        Menu menu = ((OptionDetailActivity) getActivity()).getMenu();
                        // If the host has no menu yet, only isWatch is updated, so a later tap
                        // still toggles from the server's state.
                        if (menu != null) {
                            MenuItem iconWatch = menu.findItem(R.id.optionWatch);
                            iconWatch.setIcon(data.OnWatchList ? R.drawable.watch : R.drawable.unwatch);
                        }
                    } else if (data.ErrorMessage != null && !data.ErrorMessage.isEmpty()) {
                        Toast.makeText(getActivity(), data.ErrorMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // Network errors are ignored, and the screen keeps whatever it showed before.
            @Override
            public void callError(VolleyError error) {
            }
        }, showProgress);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Before the first successful load a tap does nothing except fall through to super.
        if (_data != null) {
            // cancel or watch action
            if (isWatch) {
                // Example: isWatch is true, so it becomes false, a removal is requested and the
                // icon shows unwatch. If callError fires, the icon goes back to watch and isWatch
                // back to true.
                isWatch = !isWatch;

                TaskManager.RemoveFromWatchList(getContext(), _data.ShipmentGUID, new Callback<EmptyData>() {
                    @Override
                    public void call(EmptyData data) {
                        // A response with IsSuccessful false only shows its message. Only
                        // callError reverts isWatch and the icon.
                        if (getActivity() != null && !data.IsSuccessful && data.ErrorMessage != null && !data.ErrorMessage.isEmpty())
                            Toast.makeText(getActivity(), data.ErrorMessage, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void callError(VolleyError error) {
                        item.setIcon(R.drawable.watch);
                        isWatch = true;
                    }
                }, false);

                item.setIcon(R.drawable.unwatch);
            } else {
                // Mirror of the remove branch: the flag flips before the request, the icon after.
                isWatch = !isWatch;

                TaskManager.AddToWatchList(getContext(), _data.ShipmentGUID, new Callback<EmptyData>() {
                    @Override
                    public void call(EmptyData data) {
                        if (getActivity() != null && !data.IsSuccessful && data.ErrorMessage != null && !data.ErrorMessage.isEmpty())
                            Toast.makeText(getActivity(), data.ErrorMessage, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void callError(VolleyError error) {
                        item.setIcon(R.drawable.unwatch);
                        // Restores the state from before the tap.
                        isWatch = false;
                    }
                }, false);

                item.setIcon(R.drawable.watch);
            }
        }
        // Always delegates to super and returns its result, whether or not a watch request was
        // sent.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each text field gets its value, or "" when the value is null or empty, which clears text
     * from an earlier load. Each list gets a new adapter, and an empty Flights, References, Notes
     * or Charges list gets one placeholder row.
     */
    private void loadControlData(OrderData data) {

        if (data.StatusDisplay != null && !data.StatusDisplay.isEmpty())
            _tvOrderStatus.setText(data.StatusDisplay);
        else
            _tvOrderStatus.setText("");

        if (data.OrderDate != null && !data.OrderDate.isEmpty())
            _tvDate.setText(data.OrderDate);
        else
            _tvDate.setText("");

        if (data.OrderByName != null && !data.OrderByName.isEmpty())
            _tvShipper.setText(data.OrderByName);
        else
            _tvShipper.setText("");

        if (data.PiecesWeight != null && !data.PiecesWeight.isEmpty())
            _tvPcsWt.setText(data.PiecesWeight);
        else
            _tvPcsWt.setText("");

        if (data.Reference != null && !data.Reference.isEmpty())
            _tvRefer.setText(data.Reference);
        else
            _tvRefer.setText("");

        if (data.Contents != null && !data.Contents.isEmpty())
            _tvContents.setText(data.Contents);
        else
            _tvContents.setText("");

        if (data.ServiceName != null && !data.ServiceName.isEmpty())
            _tvService.setText(data.ServiceName);
        else
            _tvService.setText("");

        if (data.PickupAddress != null && !data.PickupAddress.isEmpty())
            _tvPickup.setText(data.PickupAddress);
        else
            _tvPickup.setText("");

        if (data.DeliveryAddress != null && !data.DeliveryAddress.isEmpty())
            _tvDelivery.setText(data.DeliveryAddress);
        else
            _tvDelivery.setText("");

        // Itinerary
        ItineraryAdapter itineraryAdapter = new ItineraryAdapter(getContext(), R.layout.itinerary_list_item);
        // Itinerary gets no placeholder row, so an empty itinerary leaves the list with zero rows.
        itineraryAdapter.addAll(data.Itinerary);

        _lvItinerary.setAdapter(itineraryAdapter);
        setListViewHeightBasedOnChildren(_lvItinerary);
        _lvItinerary.setFocusable(false);

        // Flights
        FlightsAdapter flightAdapter = new FlightsAdapter(getContext(), R.layout.flights_list_item);

        // The placeholder is added to data.Flights itself, so _data now holds it as a list entry.
        if (data.Flights.size() == 0) {
            FlightData t = new FlightData();
            t.MasterTextLabel = getString(R.string.no_flights_txt);
            data.Flights.add(t);
        }
        flightAdapter.addAll(data.Flights);
        _lvFlights.setAdapter(flightAdapter);
        // Expands the list to the height of all its rows so that every row shows inside the page's
        // ScrollView.
        setListViewHeightBasedOnChildren(_lvFlights);
        _lvFlights.setFocusable(false);

        // References
        ReferencesAdapter referencesAdapter = new ReferencesAdapter(getContext(), R.layout.references_list_item);

        if (data.References.size() == 0) {
            ReferencesData t = new ReferencesData();
            t.Name = getString(R.string.no_references_txt);
            t.Value = "";
            data.References.add(t);
        }

        referencesAdapter.addAll(data.References);
        _lvReferences.setAdapter(referencesAdapter);
        setListViewHeightBasedOnChildren(_lvReferences);
        _lvReferences.setFocusable(false);

        // Notes
        NotesAdapter notesAdapter = new NotesAdapter(getContext(), R.layout.notes_list_item);

        if (data.Notes.size() == 0) {
            NotesData t = new NotesData();
            t.Description = getString(R.string.no_notes_txt);
            data.Notes.add(t);
        }

        notesAdapter.addAll(data.Notes);
        _lvNotes.setAdapter(notesAdapter);
        setListViewHeightBasedOnChildren(_lvNotes);
        _lvNotes.setFocusable(false);

        // Charges
        ChargesAdapter chargesAdapter = new ChargesAdapter(getContext(), R.layout.charges_list_item);

        if (data.Charges.size() == 0) {
            ChargesData t = new ChargesData();
            t.Name = getString(R.string.no_charges);
            t.Amount = "";
            t.CurrencyID = "";
            data.Charges.add(t);
        }

        chargesAdapter.addAll(data.Charges);
        _lvCharges.setAdapter(chargesAdapter);
        setListViewHeightBasedOnChildren(_lvCharges);
        _lvCharges.setFocusable(false);

        // After the list heights change, the page returns to the top.
        _svRoot.smoothScrollTo(0, 0);
    }

    /**
     * Sets the list's height to the sum of its measured rows plus one divider between each pair of
     * rows. Example: 3 rows of 40px with a 2px divider give 120 + 2 × 2 = 124px. It does nothing
     * when the list has no adapter.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // Rows may be at most the list's current width. Before the list's first layout, getWidth()
        // is 0.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, null, listView);
            // A height spec of 0 is UNSPECIFIED mode, so each row takes its natural height.
            view.measure(desiredWidth, 0);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // With n rows there are n - 1 dividers, so a single placeholder row adds no divider.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
