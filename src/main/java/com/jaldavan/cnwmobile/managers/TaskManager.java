/*
 * Wraps the app's server endpoints as static calls that build a URL from a string resource and
 * hand it to the shared RequestManager singleton. Reads go through getData, and every read URL
 * carries the current user's GUID followed by an optional key such as a task, drop-off, shipment
 * or driver GUID. Updates send a post-data object as JSON through postJSON to a fixed resource URL
 * that has no user GUID in it. Each asynchronous method has RequestManager parse the reply into
 * the class given to its ResponseListener, then passes the result to the caller's Callback through
 * call, or passes the VolleyError through callError. The class keeps no state; the only shared
 * input is the user GUID, read from LoginManager each time a URL is built, and
 * GetCurrentVehicleGUID is the one method that returns its result instead of using a callback.
 */
package com.jaldavan.cnwmobile.managers;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.common.Callback;
import com.jaldavan.cnwmobile.datamodel.AlertData;
import com.jaldavan.cnwmobile.datamodel.AlertPostData;
import com.jaldavan.cnwmobile.datamodel.ChangePasswordPostData;
import com.jaldavan.cnwmobile.datamodel.ConfirmationScanData;
import com.jaldavan.cnwmobile.datamodel.ConfirmationScanPostData;
import com.jaldavan.cnwmobile.datamodel.CreateDriverPostData;
import com.jaldavan.cnwmobile.datamodel.DeliveryData;
import com.jaldavan.cnwmobile.datamodel.DepartToAirportData;
import com.jaldavan.cnwmobile.datamodel.DepartToAirportPostData;
import com.jaldavan.cnwmobile.datamodel.DriversData;
import com.jaldavan.cnwmobile.datamodel.DropData;
import com.jaldavan.cnwmobile.datamodel.DropPostData;
import com.jaldavan.cnwmobile.datamodel.EmptyData;
import com.jaldavan.cnwmobile.datamodel.GeoLocationData;
import com.jaldavan.cnwmobile.datamodel.InRouteToPickupData;
import com.jaldavan.cnwmobile.datamodel.InRouteToPickupPostData;
import com.jaldavan.cnwmobile.datamodel.LocationScanData;
import com.jaldavan.cnwmobile.datamodel.LocationScanPostData;
import com.jaldavan.cnwmobile.datamodel.OutForDeliveryData;
import com.jaldavan.cnwmobile.datamodel.OutForDeliveryPostData;
import com.jaldavan.cnwmobile.datamodel.PickupData;
import com.jaldavan.cnwmobile.datamodel.PickupPostData;
import com.jaldavan.cnwmobile.datamodel.ProofOfDeliveryData;
import com.jaldavan.cnwmobile.datamodel.RecoverData;
import com.jaldavan.cnwmobile.datamodel.RecoverPostData;
import com.jaldavan.cnwmobile.datamodel.TaskListData;
import com.jaldavan.cnwmobile.datamodel.TransferDropAlertData;
import com.jaldavan.cnwmobile.datamodel.TransferDropAlertPostData;
import com.jaldavan.cnwmobile.datamodel.TransferDropData;
import com.jaldavan.cnwmobile.datamodel.TransferDropPostData;
import com.jaldavan.cnwmobile.datamodel.TransferRecoverAlertData;
import com.jaldavan.cnwmobile.datamodel.TransferRecoverAlertPostData;
import com.jaldavan.cnwmobile.datamodel.TransferRecoverData;
import com.jaldavan.cnwmobile.datamodel.TransferRecoverPostData;
import com.jaldavan.cnwmobile.datamodel.VehicleCheckInPostData;
import com.jaldavan.cnwmobile.datamodel.VehicleCheckOutPostData;
import com.jaldavan.cnwmobile.datamodel.VehicleData;
import com.jaldavan.cnwmobile.datamodel.VehicleListItemData;
import com.jaldavan.cnwmobile.datamodel.go.ContactUsInfoData;
import com.jaldavan.cnwmobile.datamodel.go.GeoMapLocationData;
import com.jaldavan.cnwmobile.datamodel.go.OrderData;
import com.jaldavan.cnwmobile.datamodel.go.OrderItemData;
import com.jaldavan.cnwmobile.lib.request.ResponseArgs;
import com.jaldavan.cnwmobile.lib.request.ResponseListener;
import com.jaldavan.cnwmobile.request.RequestManager;

/**
 * All members are static and keep no fields, so the methods can be called in any order and from
 * any number of screens. Each request goes through RequestManager.getInstance(), so loader
 * handling, queuing and JSON parsing are whatever that singleton does for getData, getDataSync and
 * postJSON.
 */
public class TaskManager
{
    /**
     * Fetches the task list for the current user and the given location. The URL takes the form
     * pattern + "/" + userGUID + "/" + location + "/". For example, a resource "x/tasklist"
     * with user U and location L gives "x/tasklist/U/L/". showLoader is passed through to
     * RequestManager unchanged.
     */
    public static void GetTaskList(final Context context, final String location, final Callback<TaskListData> callback, final boolean showLoader)
    {
        // The user GUID is read when the method runs and concatenated as is; if LoginManager
        // returns null, Java string joining puts the text "null" into the path. location is also
        // inserted without encoding.
        String url = context.getResources().getString(R.string.url_pattern_tasklist) + "/" + LoginManager.getUserData_GUID() + "/" + location + "/";

        // The ResponseListener is built with TaskListData.class so RequestManager knows which type
        // to parse the reply into before onResponse runs. Every method below repeats this pattern
        // with its own result class.
        RequestManager.getInstance().getData(context, url, new ResponseListener<TaskListData>(TaskListData.class)
        {
            @Override
            public void onResponse(TaskListData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // On failure the callback first gets null through call and then the error through
                // callError, in that order. Only GetTaskList, SelectPickup and VehicleList send
                // this null before the error; callbacks for the other calls get callError alone.
                callback.call(null);
                callback.callError(error);
            }
        }, showLoader);
    }

    /**
     * Posts a password change as JSON. This is the only post in this class that passes explicit
     * flags to postJSON: false, then showLoader. The other update methods use the shorter
     * overload.
     */
    public static void ChangePassword(final Context context, final ChangePasswordPostData data, final Callback<EmptyData> callback, final boolean showLoader)
    {
        // No user GUID is added to this URL. Anything that identifies the user must therefore come
        // from the posted ChangePasswordPostData or from RequestManager itself.
        String url = context.getResources().getString(R.string.url_pattern_change_password);

        RequestManager.getInstance().postJSON(context, url, data, new ResponseListener<EmptyData>(EmptyData.class)
        {
            @Override
            public void onResponse(EmptyData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                System.out.println();
                callback.callError(error);
            }
        }, false, showLoader);
    }

    /**
     * Fetches the pickup alert for one task. The user GUID is appended straight onto the resource
     * string with no "/" in between, unlike GetTaskList, so any separator must come from the
     * resource itself. For example, a resource "p/" with user U and task T gives "p/U/T/".
     */
    public static void SelectConfirmPickupAlert(final Context context, final String taskID, final Callback<AlertData> callback, final boolean showLoader)
    {
        String url = context.getResources().getString(R.string.url_pattern_pickup_alert) + LoginManager.getUserData_GUID() + "/" + taskID + "/";

        RequestManager.getInstance().getData(context, url, new ResponseListener<AlertData>(AlertData.class)
        {
            @Override
            public void onResponse(AlertData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Only callError runs on failure; call is never reached on this path. A caller
                // that resets its state only inside call gets no null result when this request
                // fails.
                callback.callError(error);
            }
        }, showLoader);
    }

    /**
     * Posts the pickup-alert answer as JSON to a fixed URL with no GUID in the path. This uses the
     * short postJSON overload, which takes no loader flag, so whether a loader shows is left to
     * that overload in RequestManager.
     */
    public static void UpdateConfirmPickupAlert(final Context context, final AlertPostData data, final Callback<EmptyData> callback)
    {
        String url = context.getResources().getString(R.string.url_pattern_update_pickup_alert);

        RequestManager.getInstance().postJSON(context, url, data, new ResponseListener<EmptyData>(EmptyData.class)
        {
            @Override
            public void onResponse(EmptyData data, ResponseArgs args)
            {
                // A success is reported by passing the parsed EmptyData to call. No other field of
                // the reply is read here.
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                System.out.println();
                callback.callError(error);
            }
        });
    }

    /**
     * Same URL shape as SelectConfirmPickupAlert, but keyed by a drop-off GUID: resource +
     * userGUID + "/" + dropoffGUID + "/". The resource must supply its own trailing separator.
     */
    public static void SelectConfirmDeliveryAlert(final Context context, final String dropoffGUID, final Callback<AlertData> callback, final boolean showLoader)
    {
        String url = context.getResources().getString(R.string.url_pattern_delivery_alert) + LoginManager.getUserData_GUID() + "/" + dropoffGUID + "/";

        RequestManager.getInstance().getData(context, url, new ResponseListener<AlertData>(AlertData.class)
        {
            @Override
            public void onResponse(AlertData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // A failure reaches the callback only through callError.
                callback.callError(error);
            }
        }, showLoader);
    }

    /**
     * Takes the same AlertPostData type as UpdateConfirmPickupAlert. The two posts differ only in
     * the resource URL, so the endpoint that receives the data is chosen by which method is
     * called, not by the data.
     */
    public static void UpdateConfirmDeliveryAlert(final Context context, final AlertPostData data, final Callback<EmptyData> callback)
    {
        String url = context.getResources().getString(R.string.url_pattern_update_delivery_alert);

        RequestManager.getInstance().postJSON(context, url, data, new ResponseListener<EmptyData>(EmptyData.class)
        {
            @Override
            public void onResponse(EmptyData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                callback.callError(error);
            }
        });
    }

    /**
     * Loads pickup data for one task, with the URL resource + userGUID + "/" + taskID + "/". Its
     * error path matches GetTaskList: a callback that only handles call still sees a null result
     * when the request fails.
     */
    public static void SelectPickup(final Context context, final String taskID, final Callback<PickupData> callback, final boolean showLoader)
    {
        String url = context.getResources().getString(R.string.url_pattern_pickup) + LoginManager.getUserData_GUID() + "/" + taskID + "/";

        RequestManager.getInstance().getData(context, url, new ResponseListener<PickupData>(PickupData.class)
        {
            @Override
            public void onResponse(PickupData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // The order matters: call(null) runs before callError, so anything the callback
                // does with a null result happens before it sees the error.
                callback.call(null);
                callback.callError(error);
            }
        }, showLoader);
    }

    /**
     * Sends PickupPostData as JSON to a fixed URL. The reply is only parsed into EmptyData and
     * forwarded; nothing in it is checked here.
     */
    public static void UpdatePickup(final Context context, final PickupPostData data, final Callback<EmptyData> callback)
    {
        String url = context.getResources().getString(R.string.url_pattern_update_pickup);

        RequestManager.getInstance().postJSON(context, url, data, new ResponseListener<EmptyData>(EmptyData.class)
        {
            @Override
            public void onResponse(EmptyData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                System.out.println();
                callback.callError(error);
            }
        });
    }

    /**
     * Loads drop confirmation data keyed by a drop-off GUID. As with the other Select methods, the
     * resource is joined to the user GUID with no added "/".
     */
    public static void SelectConfirmDrop(final Context context, final String dropoffGUID, final Callback<DropData> callback, final boolean showLoader)
    {
        String url = context.getResources().getString(R.string.url_pattern_drop) + LoginManager.getUserData_GUID() + "/" + dropoffGUID + "/";

        RequestManager.getInstance().getData(context, url, new ResponseListener<DropData>(DropData.class)
        {
            @Override
            public void onResponse(DropData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // On failure only callError runs, so the callback gets no null DropData.
                callback.callError(error);
            }
        }, showLoader);
    }

    /**
     * Posts the drop confirmation built by the caller. It is the write counterpart of
     * SelectConfirmDrop, but the URL carries no drop-off GUID, so the key must travel in
     * DropPostData.
     */
    public static void UpdateConfirmDrop(final Context context, final DropPostData data, final Callback<EmptyData> callback)
    {
        String url = context.getResources().getString(R.string.url_pattern_update_drop);

        RequestManager.getInstance().postJSON(context, url, data, new ResponseListener<EmptyData>(EmptyData.class)
        {
            @Override
            public void onResponse(EmptyData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                callback.callError(error);
            }
        });
    }

    /**
     * Loads recovery data keyed by a shipment GUID, with the URL resource + userGUID + "/" +
     * shipmentGUID + "/".
     */
    public static void SelectConfirmRecover(final Context context, final String shipmentGUID, final Callback<RecoverData> callback, final boolean showLoader)
    {
        String url = context.getResources().getString(R.string.url_pattern_recover) + LoginManager.getUserData_GUID() + "/" + shipmentGUID + "/";

        RequestManager.getInstance().getData(context, url, new ResponseListener<RecoverData>(RecoverData.class)
        {
            @Override
            public void onResponse(RecoverData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                callback.callError(error);
            }
        }, showLoader);
    }

    /**
     * Posts RecoverPostData as JSON through the short postJSON overload, so no loader flag is
     * passed.
     */
    public static void UpdateConfirmRecover(final Context context, final RecoverPostData data, final Callback<EmptyData> callback)
    {
        String url = context.getResources().getString(R.string.url_pattern_update_recover);

        RequestManager.getInstance().postJSON(context, url, data, new ResponseListener<EmptyData>(EmptyData.class)
        {
            @Override
            public void onResponse(EmptyData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                callback.callError(error);
            }
        });
    }

    /**
     * Takes a pickup GUID but parses the reply as DeliveryData. The URL is resource + userGUID +
     * "/" + pickupGUID + "/".
     */
    public static void SelectProofOfDelivery(final Context context, final String pickupGUID, final Callback<DeliveryData> callback, final boolean showLoader)
    {
        String url = context.getResources().getString(R.string.url_pattern_delivery) + LoginManager.getUserData_GUID() + "/" + pickupGUID + "/";

        RequestManager.getInstance().getData(context, url, new ResponseListener<DeliveryData>(DeliveryData.class)
        {
            @Override
            public void onResponse(DeliveryData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                callback.callError(error);
            }
        }, showLoader);
    }

    /**
     * ProofOfDeliveryData is the only body type posted in this class whose name does not end in
     * PostData. Like the other updates, it goes to a fixed URL and is answered with EmptyData.
     */
    public static void UpdateProofOfDelivery(final Context context, final ProofOfDeliveryData data, final Callback<EmptyData> callback)
    {
        String url = context.getResources().getString(R.string.url_pattern_update_delivery);

        RequestManager.getInstance().postJSON(context, url, data, new ResponseListener<EmptyData>(EmptyData.class)
        {
            @Override
            public void onResponse(EmptyData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                callback.callError(error);
            }
        });
    }

    /**
     * Builds the URL with "/" on both sides of the GUID: a resource "v" with user U gives "v/U/".
     * The reply is parsed into a VehicleListItemData array rather than a single object.
     */
    public static void VehicleList(final Context context, final Callback<VehicleListItemData[]> callback, final boolean showLoader)
    {
        String url = context.getResources().getString(R.string.url_pattern_vehiclelist) + "/" + LoginManager.getUserData_GUID() + "/";

        RequestManager.getInstance().getData(context, url, new ResponseListener<VehicleListItemData[]>(VehicleListItemData[].class)
        {
            @Override
            public void onResponse(VehicleListItemData[] data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // As in GetTaskList, the callback gets a null array through call before the error
                // arrives through callError.
                callback.call(null);
                callback.callError(error);
            }
        }, showLoader);
    }

    /**
     * Posts the vehicle check-out as JSON. The paired VehicleCheckIn sends its own post type to a
     * separate resource URL.
     */
    public static void VehicleCheckOut(final Context context, final VehicleCheckOutPostData data, final Callback<EmptyData> callback)
    {
        String url = context.getResources().getString(R.string.url_pattern_vehicle_check_out);

        RequestManager.getInstance().postJSON(context, url, data, new ResponseListener<EmptyData>(EmptyData.class)
        {
            @Override
            public void onResponse(EmptyData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                callback.callError(error);
            }
        });
    }

    /**
     * Posts the vehicle check-in as JSON with no loader flag. The reply is forwarded as EmptyData.
     */
    public static void VehicleCheckIn(final Context context, final VehicleCheckInPostData data, final Callback<EmptyData> callback)
    {
        String url = context.getResources().getString(R.string.url_pattern_vehicle_check_in);

        RequestManager.getInstance().postJSON(context, url, data, new ResponseListener<EmptyData>(EmptyData.class)
        {
            @Override
            public void onResponse(EmptyData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                callback.callError(error);
            }
        });
    }

    /**
     * One of only two posts here, with ScanConfirmation, whose reply is parsed into a result type
     * other than EmptyData. The LocationScanData reply is forwarded to call.
     */
    public static void ScanLocation(final Context context, final LocationScanPostData data, final Callback<LocationScanData> callback)
    {
        String url = context.getResources().getString(R.string.url_pattern_scan_location);

        RequestManager.getInstance().postJSON(context, url, data, new ResponseListener<LocationScanData>(LocationScanData.class)
        {
            @Override
            public void onResponse(LocationScanData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                callback.callError(error);
            }
        });
    }

    /**
     * Posts the confirmation scan and forwards the parsed ConfirmationScanData, so the callback
     * gets data back from a write, as with ScanLocation.
     */
    public static void ScanConfirmation(final Context context, final ConfirmationScanPostData data, final Callback<ConfirmationScanData> callback)
    {
        String url = context.getResources().getString(R.string.url_pattern_scan_confirmation);

        RequestManager.getInstance().postJSON(context, url, data, new ResponseListener<ConfirmationScanData>(ConfirmationScanData.class)
        {
            @Override
            public void onResponse(ConfirmationScanData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                callback.callError(error);
            }
        });
    }

    /**
     * The only method here that returns its result instead of using a callback: it does not return
     * until getDataSync hands back a VehicleData, and what comes back on failure is decided in
     * RequestManager. The URL has no separators at all, so a resource "c" with user U gives "cU".
     */
    public static VehicleData GetCurrentVehicleGUID(final Context context)
    {
        String url = context.getResources().getString(R.string.url_pattern_current_vehicle_guid) + LoginManager.getUserData_GUID();

        // getDataSync takes the result class first, while the asynchronous calls pass it through
        // the ResponseListener.
        return RequestManager.getInstance().getDataSync(VehicleData.class, context, url);
    }

    /**
     * Requests geo-location data for the current user and location. Its URL shape matches
     * GetTaskList: pattern + "/" + userGUID + "/" + location + "/".
     */
    public static void Ping(final Context context, final String location, final Callback<GeoLocationData> callback, final boolean showLoader)
    {
        // The location string goes into the path exactly as given, with no encoding, just as in
        // GetTaskList.
        String url = context.getResources().getString(R.string.url_pattern_geo_location) + "/" + LoginManager.getUserData_GUID() + "/" + location + "/";

        RequestManager.getInstance().getData(context, url, new ResponseListener<GeoLocationData>(GeoLocationData.class)
        {
            @Override
            public void onResponse(GeoLocationData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Although the URL shape matches GetTaskList, this path sends only callError and
                // no null result.
                callback.callError(error);
            }
        }, showLoader);
    }

    /**
     * Keyed by a drop-off GUID and joined without a separator, like the other Select methods:
     * resource + userGUID + "/" + dropoffGUID + "/".
     */
    public static void SelectOutForDelivery(final Context context, final String dropoffGUID, final Callback<OutForDeliveryData> callback, final boolean showLoader)
    {
        String url = context.getResources().getString(R.string.url_pattern_out_for_delivery) + LoginManager.getUserData_GUID() + "/" + dropoffGUID + "/";

        RequestManager.getInstance().getData(context, url, new ResponseListener<OutForDeliveryData>(OutForDeliveryData.class)
        {
            @Override
            public void onResponse(OutForDeliveryData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                callback.callError(error);
            }
        }, showLoader);
    }

    /**
     * Posts OutForDeliveryPostData to a fixed URL; the drop-off it refers to can only come from
     * the posted data.
     */
    public static void UpdateOutForDelivery(final Context context, final OutForDeliveryPostData data, final Callback<EmptyData> callback)
    {
        String url = context.getResources().getString(R.string.url_pattern_update_out_for_delivery);

        RequestManager.getInstance().postJSON(context, url, data, new ResponseListener<EmptyData>(EmptyData.class)
        {
            @Override
            public void onResponse(EmptyData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                System.out.println();
                callback.callError(error);
            }
        });
    }

    /**
     * Loads in-route-to-pickup data for one task.
     */
    public static void SelectInRouteToPickup(final Context context, final String taskID, final Callback<InRouteToPickupData> callback, final boolean showLoader)
    {
        String url = context.getResources().getString(R.string.url_pattern_in_route_to_pickup) + LoginManager.getUserData_GUID() + "/" + taskID + "/";

        RequestManager.getInstance().getData(context, url, new ResponseListener<InRouteToPickupData>(InRouteToPickupData.class)
        {
            @Override
            public void onResponse(InRouteToPickupData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // A failure arrives through callError only.
                callback.callError(error);
            }
        }, showLoader);
    }

    /**
     * Posts the in-route-to-pickup update through the short postJSON overload and forwards
     * EmptyData on success.
     */
    public static void UpdateInRouteToPickup(final Context context, final InRouteToPickupPostData data, final Callback<EmptyData> callback)
    {
        String url = context.getResources().getString(R.string.url_pattern_update_in_route_to_pickup);

        RequestManager.getInstance().postJSON(context, url, data, new ResponseListener<EmptyData>(EmptyData.class)
        {
            @Override
            public void onResponse(EmptyData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                callback.callError(error);
            }
        });
    }

    /**
     * Loads depart-to-airport data for one task. The URL follows pattern + userGUID + "/" +
     * taskID + "/".
     */
    public static void SelectDepartToAirport(final Context context, final String taskID, final Callback<DepartToAirportData> callback, final boolean showLoader)
    {
        String url = context.getResources().getString(R.string.url_pattern_depart_to_airport) + LoginManager.getUserData_GUID() + "/" + taskID + "/";

        RequestManager.getInstance().getData(context, url, new ResponseListener<DepartToAirportData>(DepartToAirportData.class)
        {
            @Override
            public void onResponse(DepartToAirportData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Failures are passed on only through callError; no null DepartToAirportData is
                // sent.
                callback.callError(error);
            }
        }, showLoader);
    }

    /**
     * Posts the depart-to-airport update as JSON. Like every update here, it has no showLoader
     * parameter.
     */
    public static void UpdateDepartToAirport(final Context context, final DepartToAirportPostData data, final Callback<EmptyData> callback)
    {
        String url = context.getResources().getString(R.string.url_pattern_update_depart_to_airport);

        RequestManager.getInstance().postJSON(context, url, data, new ResponseListener<EmptyData>(EmptyData.class)
        {
            @Override
            public void onResponse(EmptyData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                callback.callError(error);
            }
        });
    }

    /**
     * GetWatchList, GetActiveOrders and GetRecentDeliveries differ only in the resource string.
     * Each builds resource + "/" + userGUID + "/" and parses the reply into an OrderItemData
     * array.
     */
    public static void GetWatchList(final Context context, final Callback<OrderItemData[]> callback, final boolean showLoader)
    {
        String url = context.getResources().getString(R.string.url_pattern_watchlist) + "/" + LoginManager.getUserData_GUID() + "/";

        RequestManager.getInstance().getData(context, url, new ResponseListener<OrderItemData[]>(OrderItemData[].class)
        {
            @Override
            public void onResponse(OrderItemData[] data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                callback.callError(error);
            }
        }, showLoader);
    }

    /**
     * Same URL shape and result type as GetWatchList, using the active-orders resource.
     */
    public static void GetActiveOrders(final Context context, final Callback<OrderItemData[]> callback, final boolean showLoader)
    {
        String url = context.getResources().getString(R.string.url_pattern_activelist) + "/" + LoginManager.getUserData_GUID() + "/";

        RequestManager.getInstance().getData(context, url, new ResponseListener<OrderItemData[]>(OrderItemData[].class)
        {
            @Override
            public void onResponse(OrderItemData[] data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                callback.callError(error);
            }
        }, showLoader);
    }

    /**
     * Same URL shape and result type as GetWatchList, using the recent-deliveries resource.
     */
    public static void GetRecentDeliveries(final Context context, final Callback<OrderItemData[]> callback, final boolean showLoader)
    {
        String url = context.getResources().getString(R.string.url_pattern_deliverieslist) + "/" + LoginManager.getUserData_GUID() + "/";

        RequestManager.getInstance().getData(context, url, new ResponseListener<OrderItemData[]>(OrderItemData[].class)
        {
            @Override
            public void onResponse(OrderItemData[] data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                callback.callError(error);
            }
        }, showLoader);
    }

    /**
     * Puts "/" between every part, so a resource "o" with user U and shipment S gives "o/U/S/".
     * The reply is parsed into OrderData.
     */
    public static void GetOrderDetails(final Context context, final String shipmentGUID, final Callback<OrderData> callback, final boolean showLoader)
    {
        String url = context.getResources().getString(R.string.url_pattern_orderdetail) + "/" + LoginManager.getUserData_GUID() + "/" + shipmentGUID + "/";

        RequestManager.getInstance().getData(context, url, new ResponseListener<OrderData>(OrderData.class)
        {
            @Override
            public void onResponse(OrderData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                callback.callError(error);
            }
        }, showLoader);
    }

    /**
     * Adds a shipment to the watch list through a GET request. The change is carried entirely by
     * the URL path and no body is sent. showLoader is forwarded as given, so the caller decides
     * whether the loader shows.
     */
    public static void AddToWatchList(final Context context, final String shipmentGUID, final Callback<EmptyData> callback, final boolean showLoader)
    {
        String url = context.getResources().getString(R.string.url_pattern_add_to_watchlist) + "/" + LoginManager.getUserData_GUID() + "/" + shipmentGUID + "/";

        RequestManager.getInstance().getData(context, url, new ResponseListener<EmptyData>(EmptyData.class)
        {
            @Override
            public void onResponse(EmptyData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // A failed add reaches the caller only through callError.
                callback.callError(error);
            }
        }, showLoader);
    }

    /**
     * The inverse of AddToWatchList and built the same way: a GET whose path alone names the
     * shipment to remove, with EmptyData as the reply.
     */
    public static void RemoveFromWatchList(final Context context, final String shipmentGUID, final Callback<EmptyData> callback, final boolean showLoader)
    {
        String url = context.getResources().getString(R.string.url_pattern_remove_from_watchlist) + "/" + LoginManager.getUserData_GUID() + "/" + shipmentGUID + "/";

        RequestManager.getInstance().getData(context, url, new ResponseListener<EmptyData>(EmptyData.class)
        {
            @Override
            public void onResponse(EmptyData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                callback.callError(error);
            }
        }, showLoader);
    }

    /**
     * The waybill goes into the path as given, with no encoding. The reply is parsed as a plain
     * String and forwarded to call.
     */
    public static void GetShipmentGUID(final Context context, final String waybill, final Callback<String> callback, final boolean showLoader)
    {
        String url = context.getResources().getString(R.string.url_pattern_shipment) + "/" + LoginManager.getUserData_GUID() + "/" + waybill + "/";

        RequestManager.getInstance().getData(context, url, new ResponseListener<String>(String.class)
        {
            @Override
            public void onResponse(String data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                callback.callError(error);
            }
        }, showLoader);
    }

    /**
     * Needs only the user GUID: resource + "/" + userGUID + "/".
     */
    public static void GetContactUsInfo(final Context context, final Callback<ContactUsInfoData> callback, final boolean showLoader)
    {
        String url = context.getResources().getString(R.string.url_pattern_contact) + "/" + LoginManager.getUserData_GUID() + "/";

        RequestManager.getInstance().getData(context, url, new ResponseListener<ContactUsInfoData>(ContactUsInfoData.class)
        {
            @Override
            public void onResponse(ContactUsInfoData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                callback.callError(error);
            }
        }, showLoader);
    }

    /**
     * Apart from GetCurrentVehicleGUID, the only URL here with no trailing "/": resource "g" with
     * user U and key K gives "g/U/K".
     */
    public static void GetGeoLocation(final Context context, final String guid, final Callback<GeoMapLocationData> callback, final boolean showLoader)
    {
        String url = context.getResources().getString(R.string.url_pattern_get_geo_location) + "/" + LoginManager.getUserData_GUID() + "/" + guid;

        RequestManager.getInstance().getData(context, url, new ResponseListener<GeoMapLocationData>(GeoMapLocationData.class)
        {
            @Override
            public void onResponse(GeoMapLocationData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                callback.callError(error);
            }
        }, showLoader);
    }

    /**
     * Loads the transfer-recover alert for one task, with the GUID joined straight onto the
     * resource as in the other Select methods.
     */
    public static void SelectTaskTransferRecoverAlert(final Context context, final String taskID, final Callback<TransferRecoverAlertData> callback, final boolean showLoader)
    {
        String url = context.getResources().getString(R.string.url_pattern_transfer_recover_alert) + LoginManager.getUserData_GUID() + "/" + taskID + "/";

        RequestManager.getInstance().getData(context, url, new ResponseListener<TransferRecoverAlertData>(TransferRecoverAlertData.class)
        {
            @Override
            public void onResponse(TransferRecoverAlertData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                callback.callError(error);
            }
        }, showLoader);
    }

    /**
     * Posts the transfer-recover alert answer as JSON to a fixed URL; the task it refers to must
     * be carried in the posted data.
     */
    public static void UpdateTaskTransferRecoverAlert(final Context context, final TransferRecoverAlertPostData data, final Callback<EmptyData> callback)
    {
        String url = context.getResources().getString(R.string.url_pattern_update_transfer_recover_alert);

        RequestManager.getInstance().postJSON(context, url, data, new ResponseListener<EmptyData>(EmptyData.class)
        {
            @Override
            public void onResponse(EmptyData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                System.out.println();
                callback.callError(error);
            }
        });
    }

    /**
     * Loads the transfer-drop alert for a task, with the URL resource + userGUID + "/" + taskID +
     * "/".
     */
    public static void SelectTaskTransferDropAlert(final Context context, final String taskID, final Callback<TransferDropAlertData> callback, final boolean showLoader)
    {
        String url = context.getResources().getString(R.string.url_pattern_transfer_drop_alert) + LoginManager.getUserData_GUID() + "/" + taskID + "/";

        RequestManager.getInstance().getData(context, url, new ResponseListener<TransferDropAlertData>(TransferDropAlertData.class)
        {
            @Override
            public void onResponse(TransferDropAlertData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                callback.callError(error);
            }
        }, showLoader);
    }

    /**
     * Posts the transfer-drop alert answer and forwards EmptyData on success; errors go only to
     * callError.
     */
    public static void UpdateTaskTransferDropAlert(final Context context, final TransferDropAlertPostData data, final Callback<EmptyData> callback)
    {
        String url = context.getResources().getString(R.string.url_pattern_update_transfer_drop_alert);

        RequestManager.getInstance().postJSON(context, url, data, new ResponseListener<EmptyData>(EmptyData.class)
        {
            @Override
            public void onResponse(EmptyData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                System.out.println();
                callback.callError(error);
            }
        });
    }

    /**
     * Loads transfer-recover data for a task, with no separator between the resource and the user
     * GUID.
     */
    public static void SelectTaskTransferRecover(final Context context, final String taskID, final Callback<TransferRecoverData> callback, final boolean showLoader)
    {
        String url = context.getResources().getString(R.string.url_pattern_transfer_recover) + LoginManager.getUserData_GUID() + "/" + taskID + "/";

        RequestManager.getInstance().getData(context, url, new ResponseListener<TransferRecoverData>(TransferRecoverData.class)
        {
            @Override
            public void onResponse(TransferRecoverData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                callback.callError(error);
            }
        }, showLoader);
    }

    /**
     * Posts TransferRecoverPostData through the short postJSON overload.
     */
    public static void UpdateTaskTransferRecover(final Context context, final TransferRecoverPostData data, final Callback<EmptyData> callback)
    {
        String url = context.getResources().getString(R.string.url_pattern_update_transfer_recover);

        RequestManager.getInstance().postJSON(context, url, data, new ResponseListener<EmptyData>(EmptyData.class)
        {
            @Override
            public void onResponse(EmptyData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                System.out.println();
                callback.callError(error);
            }
        });
    }

    /**
     * Loads transfer-drop data for a task, using the same URL shape as SelectTaskTransferRecover.
     */
    public static void SelectTaskTransferDrop(final Context context, final String taskID, final Callback<TransferDropData> callback, final boolean showLoader)
    {
        String url = context.getResources().getString(R.string.url_pattern_transfer_drop) + LoginManager.getUserData_GUID() + "/" + taskID + "/";

        RequestManager.getInstance().getData(context, url, new ResponseListener<TransferDropData>(TransferDropData.class)
        {
            @Override
            public void onResponse(TransferDropData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                callback.callError(error);
            }
        }, showLoader);
    }

    /**
     * Posts TransferDropPostData as JSON; the reply is forwarded as EmptyData.
     */
    public static void UpdateTaskTransferDrop(final Context context, final TransferDropPostData data, final Callback<EmptyData> callback)
    {
        String url = context.getResources().getString(R.string.url_pattern_update_transfer_drop);

        RequestManager.getInstance().postJSON(context, url, data, new ResponseListener<EmptyData>(EmptyData.class)
        {
            @Override
            public void onResponse(EmptyData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                System.out.println();
                callback.callError(error);
            }
        });
    }

    /**
     * Builds resource + "/" + userGUID + "/" and parses the reply into a single DriversData
     * object, not an array.
     */
    public static void GetDriverList(final Context context, final Callback<DriversData> callback, final boolean showLoader)
    {
        String url = context.getResources().getString(R.string.url_pattern_driverlist) + "/" + LoginManager.getUserData_GUID() + "/";

        RequestManager.getInstance().getData(context, url, new ResponseListener<DriversData>(DriversData.class)
        {
            @Override
            public void onResponse(DriversData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                callback.callError(error);
            }
        }, showLoader);
    }

    /**
     * Posts the new driver as JSON to a fixed URL with no user GUID in the path.
     */
    public static void CreateDriver(final Context context, final CreateDriverPostData data, final Callback<EmptyData> callback)
    {
        String url = context.getResources().getString(R.string.url_pattern_create_driver);

        RequestManager.getInstance().postJSON(context, url, data, new ResponseListener<EmptyData>(EmptyData.class)
        {
            @Override
            public void onResponse(EmptyData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                System.out.println();
                callback.callError(error);
            }
        });
    }

    /**
     * Deletes a driver through a GET whose path carries both GUIDs. Unlike the watch-list calls,
     * no "/" is added between the resource and the user GUID, so a resource "d/" with user U and
     * driver D gives "d/U/D/".
     */
    public static void DeleteDriver(final Context context, final String driverGUID, final Callback<EmptyData> callback, final boolean showLoader)
    {
        String url = context.getResources().getString(R.string.url_pattern_delete_driver) + LoginManager.getUserData_GUID() + "/" + driverGUID + "/";

        RequestManager.getInstance().getData(context, url, new ResponseListener<EmptyData>(EmptyData.class)
        {
            @Override
            public void onResponse(EmptyData data, ResponseArgs args)
            {
                callback.call(data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                callback.callError(error);
            }
        }, showLoader);
    }
}
